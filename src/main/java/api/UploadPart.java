/*
 * Pairs one file with the form field name it is sent under; both start null until the setters fill
 * them.
 */
package api;

import java.io.File;

/** A file sent by {@link ApiClient#postMultipart} under a form field name. */
public class UploadPart {
    private File file;
    private String fieldName;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
