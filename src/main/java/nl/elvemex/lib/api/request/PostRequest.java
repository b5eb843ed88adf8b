package nl.elvemex.lib.api.request;

import java.io.File;
import java.util.HashMap;

/**
 * Request that PostRequestTask sends as multipart/form-data: the file under the part name
 * filename, then the string fields in data.
 */
public class PostRequest extends Request {
    private HashMap<String, String> data;
    private File file;
    private String filename;

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
