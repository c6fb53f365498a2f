// Stand-in for the com.ihs framework's HTTP request settings; d is the request method.
package com.ihs.commons.b.a;

public class b_2 {

    public enum d {
        GET, POST
    }
}
