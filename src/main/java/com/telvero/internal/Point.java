package com.telvero.internal;

/**
 * One cell of the 3x3 unlock pattern grid, row and column each 0..2.
 */
public class Point {
    /**
     * The constructor does not check the 0..2 range.
     */
    public final int row;
    public final int column;

    public Point(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public String toString() {
        // For example, row 1 and column 2 give "(1,2)".
        return "(" + row + "," + column + ")";
    }
}
