// Stand-in for the com.ihs framework's notification payload bundle (the observers read nothing
// of it; a notification posted without a payload delivers null).
package com.ihs.commons.f;

public class b_2 {
}
