// Stand-in for the com.ihs framework's notification observer.
package com.ihs.commons.e;

import com.ihs.commons.f.b_2;

public interface c {
    void a(String name, b_2 payload);
}
