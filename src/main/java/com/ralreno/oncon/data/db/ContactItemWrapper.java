/*
 * Caches the child views of one contact list row: each view getter looks up its id under the base
 * view on the first call and keeps the result for later calls. It also carries the contact id,
 * phone number and roster id that callers set for that row.
 */
package com.ralreno.oncon.data.db;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.widget.EllipsizeTextView;

public class ContactItemWrapper {
    private ImageView callButton;
    private View callView;
    private ImageView contactBadge;
    private long contactId;
    private View header;
    private TextView headerText;
    private TextView name;
    private String phoneNumber;
    private EllipsizeTextView signature;
    private String rosterid;
    /**
     * Root row view that every lookup searches under; fixed at construction.
     */
    private final View base;

    public String getPhoneNumber(){
    	return this.phoneNumber;
    }
    
    public void setPhoneNumber(String num){
    	this.phoneNumber = num;
    }
    
    public String getRosterId(){
    	return this.rosterid;
    }
    
    public void setRosterId(String roster){
    	this.rosterid = roster;
    }
    

    public ContactItemWrapper(View paramView) {
        this.base = paramView;
    }

	public ImageView getCallButton() {
        // If the id is absent, findViewById returns null, the cache stays empty and the lookup
        // repeats on each call; a view of another type throws ClassCastException at the cast.
        if (this.callButton == null) this.callButton = ((ImageView) this.base.findViewById(R.id.call_button));
        return this.callButton;
    }

    public View getCallView() {
        if (this.callView == null) this.callView = this.base.findViewById(R.id.call_view);
        return this.callView;
    }

    public ImageView getContactBadge() {
        if (this.contactBadge == null) this.contactBadge = ((ImageView) this.base.findViewById(R.id.icon));
        return this.contactBadge;
    }

    public long getContactId() {
        return this.contactId;
    }

    public View getHeader() {
        if (this.header == null) this.header = this.base.findViewById(R.id.header);
        return this.header;
    }

    public TextView getHeaderText() {
        if (this.headerText == null) this.headerText = ((TextView) this.base.findViewById(R.id.header_text));
        return this.headerText;
    }

    public TextView getName() {
        if (this.name == null) this.name = ((TextView) this.base.findViewById(R.id.name));
        return this.name;
    }

    public EllipsizeTextView getSignature() {
        // Expects the signatureTV view in the row layout to be an EllipsizeTextView.
        if (this.signature == null) this.signature = ((EllipsizeTextView) this.base.findViewById(R.id.signatureTV));
        return this.signature;
    }

    public void setContactId(long paramLong) {
        this.contactId = paramLong;
    }
}
