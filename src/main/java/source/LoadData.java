package source;

/** What a load fetched; only the data type is kept. */
public final class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
