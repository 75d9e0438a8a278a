/*
 * Stand-in for the outside HTTP client's response: the status code, the body, and the exception
 * that stopped the request, or null.
 */
package qunar.lego.utils;

public class PitcherResponse {

    public int respcode;
    public byte[] content;
    public Exception e;
}
