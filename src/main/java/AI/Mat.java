package AI;

/**
 * An image matrix handed to ImageAnalysisJNI by its nativeObj handle. ImageAnalysisJNI declares no
 * native functions to allocate matrices, so this holds only the size and type in Java and
 * nativeObj stays 0; the native library receives it as an empty handle.
 */
public class Mat {
    public long nativeObj = 0;
    private int rows;
    private int cols;
    private int type;

    public Mat() {
    }

    public void create(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
    }

    public void copyTo(Mat m) {
        m.create(rows, cols, type);
    }

    public void release() {
        rows = 0;
        cols = 0;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }
}
