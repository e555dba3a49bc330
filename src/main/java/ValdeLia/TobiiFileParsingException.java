/*
 * A checked exception with a bare constructor and a constructor that keeps a detail message.
 */
package ValdeLia;

public class TobiiFileParsingException extends Exception {

    public TobiiFileParsingException() {}

    public TobiiFileParsingException(String msg) { super(msg); }

}
