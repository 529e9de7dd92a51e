/*
 * Reports an expected and an actual count in its message, for example "expected 1, actual 3". It
 * extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
package com.fm.libcore4all.core.exceptions;

public class IncorrectResultsSizeException extends Throwable {
    public IncorrectResultsSizeException(int expectedSize, int actualSize) {
        super("Incorrect result size: expected " + expectedSize + ", actual " + actualSize);
    }

}
