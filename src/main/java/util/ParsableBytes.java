package util;

/** A byte array read from front to back; bytes from the limit on are not valid data. */
public final class ParsableBytes {
    public final byte[] data;
    private int position;
    private int limit;

    public ParsableBytes(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPosition() {
        return this.position;
    }

    public int bytesLeft() {
        return this.limit - this.position;
    }

    public int readUnsignedByte() {
        return this.data[this.position++] & 0xff;
    }

    // Big-endian: bytes 0x12 0x34 give 0x1234.
    public int readUnsignedShort() {
        int value = (this.data[this.position] & 0xff) << 8 | this.data[this.position + 1] & 0xff;
        this.position += 2;
        return value;
    }
}
