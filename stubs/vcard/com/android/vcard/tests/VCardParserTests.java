// Stand-in for AOSP's vCard parser test case class; TestVCardActivity only constructs it.
package com.android.vcard.tests;

public class VCardParserTests {
}
