// Stand-in for the com.ihs framework's JSON HTTP request: JSON params sent as the query of a GET
// or the body of a POST, or as form fields beside file parts in a multipart POST.
package com.ihs.commons.b;

import org.json.JSONObject;

import java.util.List;

public class c extends a_2 {

    public c(String url, com.ihs.commons.b.a.b_2.d method, JSONObject params) {
        super(url);
        this.method = method;
        this.params = params;
    }

    /** A multipart POST: each field of {@code fields} as a form field, then the file parts. */
    public c(String url, JSONObject fields, List<com.ihs.commons.b.b_2> files) {
        super(url);
        this.method = com.ihs.commons.b.a.b_2.d.POST;
        this.params = fields;
        this.files = files;
    }
}
