// Stand-in for the outside search library's interface: the host hands it the app list.
package com.example.search;

import java.util.ArrayList;

public interface e {
    ArrayList getAllApps();
}
