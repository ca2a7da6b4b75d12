// Stand-in for the Facebook ad SDK's native ad; none is ever loaded.
package com.facebook.ads;

public final class aq {
}
