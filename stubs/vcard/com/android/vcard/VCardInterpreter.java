// Stand-in for AOSP's com.android.vcard.VCardInterpreter: receives what VCardParser reads.
package com.android.vcard;

public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
