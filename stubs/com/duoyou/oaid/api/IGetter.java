// Stand-in for the OAID SDK's callback (the phone vendor's OAID service; not served by any registry).
package com.duoyou.oaid.api;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception exception);
}
