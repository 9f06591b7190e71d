/*
 * Checked exception with an optional message and a public bIgnore flag that stays false unless a
 * caller sets it.
 */
package com.cysanix.adf.utils.http;

public class ProtocolException extends Exception
{
    private static final long serialVersionUID = -2624824420234871081L;
    
    public ProtocolException(){
        super();
    }
    
    public ProtocolException(String detailMessage){
        super(detailMessage);
    };
    
    public boolean bIgnore = false;
}
