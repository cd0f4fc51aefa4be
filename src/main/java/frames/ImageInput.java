package frames;

/**
 * One camera frame (NV21 data) with its size and the rotation to apply.
 */
public final class ImageInput {
    public final int width;
    public final int height;
    public final int rotation;
    /**
     * The NV21 data holds width * height luma bytes followed by half as many interleaved chroma
     * bytes.
     */
    public final byte[] data;

    public ImageInput(int width, int height, int rotation, byte[] data) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.data = data;
    }
}
