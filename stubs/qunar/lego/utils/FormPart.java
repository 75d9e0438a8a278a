/*
 * Stand-in for the outside HTTP client's form part: a plain value, or a file sent by its path.
 */
package qunar.lego.utils;

public class FormPart {

    final String name;
    final String value;
    final String filePath;
    final String contentType;

    public FormPart(String name, String value) {
        this(name, value, null, null);
    }

    public FormPart(String name, String filePath, String contentType) {
        this(name, null, filePath, contentType);
    }

    private FormPart(String name, String value, String filePath, String contentType) {
        this.name = name;
        this.value = value;
        this.filePath = filePath;
        this.contentType = contentType;
    }
}
