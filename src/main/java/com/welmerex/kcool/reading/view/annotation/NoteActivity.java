/*
 * Shows one Note, received as a serializable "Note" extra, in a full-screen editor along with its
 * author and creation time, then hands it back to the caller as a result. onCreate finishes at
 * once when the extra is missing. Otherwise it inflates the layout, wires the buttons, fills the
 * editor and hooks up a key listener that flags edits. Delete returns the note as received with
 * code 123. Done first copies the editor text into the note and adds a "HaveChanges" flag, then
 * returns code 122.
 */
package com.welmerex.kcool.reading.view.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.UIUtils;
import com.galvovex.apabikit.def.Note;

public class NoteActivity extends Activity { 

	private Note mNote = null;
	private EditText mContentView = null;
	/**
	 * Set by the key listener on the first key event and never cleared; it is put into the result
	 * only for Done.
	 */
	private boolean mHaveContentChanges = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        boolean bIsGet = getNoteFromBundle(data);
        if(!bIsGet){
        	finish();
        	return;
        }  
        
        LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.view_note, null);
        setContentView(view);
        setupBtnListener();
        
        mContentView = (EditText)this.findViewById(R.id.note_content_text_view);
        updateNoteContentView();
        mContentView.setOnKeyListener(mKeyListener);
        updateScript();
    }
    
    private void updateScript(){
        TextView authorView = (TextView)this.findViewById(R.id.note_author);
        if(authorView != null){
            authorView.setText(mNote.author == null ? "" : mNote.author);
        }
        TextView createdTimeTextView = (TextView)this.findViewById(R.id.note_time);
        if(createdTimeTextView != null){
            String createdTimeScript = getCreatedTimeScript();
            createdTimeTextView.setText(createdTimeScript);
        }
    }
    
    private String getCreatedTimeScript(){
        if(mNote.creationTime == null)
            return "";
        return UIUtils.getTimeForShow(mNote.creationTime);
    }
	private void setupBtnListener(){
		Button deleteBtn = (Button)this.findViewById(R.id.btn_delete_note);
		if(deleteBtn != null)
			deleteBtn.setOnClickListener(mBtnClickListener);
		Button doneBtn = (Button)this.findViewById(R.id.btn_done);
		if(doneBtn != null)
			doneBtn.setOnClickListener(mBtnClickListener);
	}
	
	private View.OnClickListener mBtnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == null)
				return;
			
			
			Intent ret = new Intent();
			// Both buttons put the note into the result, so the caller receives it whether it was
			// deleted or finished.
			ret.putExtra("Note", mNote);
			int resultCode;
			if(v.getId() == R.id.btn_delete_note)
				resultCode = 123; // note deleted
			else{
				// Copies the editor's current text into mNote, so the returned note carries the
				// edits.
				updateNoteContentData();
				ret.putExtra("HaveChanges", mHaveContentChanges);
				resultCode = 122; // note done
			}
			
			setResult(resultCode, ret);
			finish();
		}};
		
	private View.OnKeyListener mKeyListener = new View.OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// isContentChar returns true for every key code, so any key event, including
			// non-character keys, sets the flag. setText in updateNoteContentView does not pass
			// through this listener, so loading the note alone leaves the flag false.
			if(!mHaveContentChanges && isContentChar(keyCode))
				mHaveContentChanges = true;
			
			// Returning false leaves the event unconsumed, so the EditText still handles the key.
			return false;
		}
		
		protected boolean isContentChar(int keyCode){
			return true;
		}};

    private void updateNoteContentData(){
    	mNote.setContent(mContentView.getEditableText().toString());
    }
    
    private void updateNoteContentView(){
    	String content = mNote.getContent();
    	// Null content is shown as empty text; for non-empty content the cursor goes after the
    	// last character, e.g. position 5 for "hello".
    	mContentView.setText( content  == null ? "" : content);
    	if(content != null && content.length() != 0)
    		mContentView.setSelection(content.length());
    }

	private boolean getNoteFromBundle(Bundle bundle){
		// The method returns false when the bundle holds no "Note" entry, which makes onCreate
		// finish.
		mNote = (Note)bundle.getSerializable("Note");
		return (mNote != null);
	}

}
