package functional;

/** Maps one value to another. */
public interface Transform {
    Object apply(Object value);
}
