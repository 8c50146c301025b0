/*
 * Parses a bundled vCard 2.1 raw resource when the activity is created and shows the parsed
 * display name in a text view. The parser pushes each property to an inner interpreter that
 * gathers them into one entry, which is read back after parse returns.
 */
package com.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardInterpreter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardProperty;
import com.android.vcard.tests.VCardParserTests;

import lijie.android.com.R;

public class TestVCardActivity extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);   
       
	   VCardParserTests test = new VCardParserTests();
	   
       // The layout must be set before the text view is looked up below.
       setContentView(R.layout.main);
  
       // Stays null if parsing throws.
       String name = null;
       
       try {
	       VCardParser parser = new VCardParser_V21();
	       VCardInterpreter interpreter = new MockVCardInterpreter();
	       // Registration must come before parse, or no callbacks reach the interpreter.
	       parser.addInterpreter(interpreter);
	       parser.parse(getResources().openRawResource(R.raw.v21_simple_1));
	       
	       // The cast holds because the interpreter was built as a MockVCardInterpreter above.
	       name= ((MockVCardInterpreter)interpreter).getCardEntry().getDisplayName();
	       
	       System.out.println("name:"+name);
	   

       } catch (Exception e) {
    	   
    	   // Errors are only printed, so display still runs.
    	   e.printStackTrace();
       }
      TextView textView = (TextView)this.findViewById(R.id.text);
      
      textView.setText(name);
   }
   
   // Collects every parsed property into a single VCardEntry.
   private class MockVCardInterpreter implements VCardInterpreter {

       VCardEntry mvCardEntry ;

       public MockVCardInterpreter() {
          mvCardEntry = new VCardEntry();
       }

       @Override
	public void onEntryEnded() {
	}

	@Override
	public void onEntryStarted() {
	}

	@Override
	public void onPropertyCreated(VCardProperty property) {
		// Start and end callbacks do nothing, so properties from several cards in one file all
		// land in this single entry.
		mvCardEntry.addProperty(property);
	}

	@Override
	public void onVCardEnded() {
	}

	@Override
	public void onVCardStarted() {
	}
       
       public VCardEntry getCardEntry(){
    	   
    	   return mvCardEntry;
       }
   }
   
}
