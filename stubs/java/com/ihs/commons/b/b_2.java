// Stand-in for the com.ihs framework's multipart file part: a form field name, a file name, a
// content type and the bytes, from a file or a stream.
package com.ihs.commons.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class b_2 {

    final String name;
    final String fileName;
    final String contentType;
    private final File file;
    private final InputStream stream;

    public b_2(String name, String fileName, String contentType, File file) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = file;
        this.stream = null;
    }

    public b_2(String name, String fileName, String contentType, InputStream stream) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = null;
        this.stream = stream;
    }

    InputStream open() throws IOException {
        return file != null ? new FileInputStream(file) : stream;
    }
}
