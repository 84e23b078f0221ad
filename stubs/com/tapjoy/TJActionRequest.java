// Stand-in for the Tapjoy ad SDK (not on Maven Central): a purchase or reward request from content.
package com.tapjoy;

public interface TJActionRequest {
}
