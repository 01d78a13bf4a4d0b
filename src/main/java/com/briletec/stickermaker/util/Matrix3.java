/*
 * A 3x3 float matrix stored row-major in a nine-element array, following the index layout drawn in
 * the class. Callers read it through getValues copies, combine matrices with the in-place
 * multiply, and get a new matrix from inverseMatrix, which inverts only scale-and-translate
 * matrices.
 */
package com.briletec.stickermaker.util;

public class Matrix3{
    private final float data[] = new float[9];

    public Matrix3() {
    }

    /**
     * setValues copies as many entries as the array holds. More than nine throws
     * ArrayIndexOutOfBoundsException, and fewer leaves the remaining cells at 0.
     */
    public Matrix3(float[] arr) {
        this();
        setValues(arr);
    }

    /*
            0  1  2
            3  4  5
            6  7  8
    */

    public float[] getValues() {
        float copyData[] = new float[9];
        System.arraycopy(data, 0, copyData, 0, 9);
        return copyData;
    }

    public void setValues(float[] copyArr) {
        int len = copyArr.length;
        for (int i = 0; i < len; i++) {
            data[i] = copyArr[i];
        }
    }

    public Matrix3 copy(){
        return new Matrix3(getValues());
    }

    /**
     * Replaces this matrix with this × matrixB, so matrixB's transform is composed on the right.
     * Both operands are snapshotted first, so m.multiply(m) squares m correctly instead of reading
     * cells that have already been overwritten.
     */
    public void multiply(Matrix3 matrixB){
        float[] arrA = this.copy().getValues();
        float[] arrB = matrixB.copy().getValues();
        data[0] = (arrA[0] * arrB[0]) + (arrA[1] * arrB[3]) + (arrA[2] * arrB[6]);
        data[1] = (arrA[0] * arrB[1]) + (arrA[1] * arrB[4]) + (arrA[2] * arrB[7]);
        data[2] = (arrA[0] * arrB[2]) + (arrA[1] * arrB[5]) + (arrA[2] * arrB[8]);

        data[3] = (arrA[3] * arrB[0]) + (arrA[4] * arrB[3]) + (arrA[5] * arrB[6]);
        data[4] = (arrA[3] * arrB[1]) + (arrA[4] * arrB[4]) + (arrA[5] * arrB[7]);
        data[5] = (arrA[3] * arrB[2]) + (arrA[4] * arrB[5]) + (arrA[5] * arrB[8]);

        data[6] = (arrA[6] * arrB[0]) + (arrA[7] * arrB[3]) + (arrA[8] * arrB[6]);
        data[7] = (arrA[6] * arrB[1]) + (arrA[7] * arrB[4]) + (arrA[8] * arrB[7]);
        data[8] = (arrA[6] * arrB[2]) + (arrA[7] * arrB[5]) + (arrA[8] * arrB[8]);
    }

    /**
     * Inverts a matrix assumed to be [a 0 tx; 0 d ty; 0 0 1], ignoring cells 1, 3, 6 and 7.
     * Example: a=2 and tx=10 give 0.5 and -5. Zero a or d yields Infinity or NaN, since float
     * division does not throw.
     */
    public Matrix3 inverseMatrix(){
        float[] resArr = this.copy().getValues();
        float a = resArr[0];
        float d = resArr[4];
        float tx = data[2];
        float ty = data[5];
        resArr[0] = 1/a;
        resArr[1] = 0;
        resArr[2] = (-1)*tx/a;
        resArr[3] = 0;
        resArr[4] = 1/d;
        resArr[5] = (-1)*ty/d;
        resArr[6] = 0;
        resArr[7] = 0;
        resArr[8] = 1;

        return new Matrix3(resArr);
    }

    public void println() {
        System.out.println("data--->" + data[0] + "  " +  data[1] + "  " +  data[2]);
        System.out.println("              " + data[3] + "  " + data[4] + "  " + data[5]);
        System.out.println("              " + data[6] + "  " + data[7] + "  " + data[8]);
    }
}
