package com.cj.textarea;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag is used to display textarea with max. allowed length counter
 */

public class TextAreaTag extends BodyTagSupport 
{
	/*
	 * PageContext
	 */
	private PageContext pageContext;
	
	/*
	 * Parent tag
	 */
	private Tag parent;
	
	private String id=null;
	private String name=null;
	private String maxLength=null;
	private String className=null;
	private String style=null;
	private String cols=null;
	private String rows=null;
	private String wrap=null;
	private String onChange=null;
	
	private String sBody=null;
	
	/**
	 * Set id attribute
	 * @param id Value of id attribute
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	/**
	 * Get value of id attribute
	 * @return Value of id attribute
	 */
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * Set name attribute
	 * @param name Value of name attribute
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * Get value of name attribute
	 * @return Value of name attribute
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Set max length attribute
	 * @param maxLength Max. length
	 */
	public void setMaxLength(String maxLength)
	{
		this.maxLength = maxLength;
	}
	/**
	 * Get max. lenght of this textarea
	 * @return Max. length of this textarea
	 */
	public String getMaxLength()
	{
		return this.maxLength;
	}
	
	/**
	 * Set css declaration name 
	 * @param className CSS assigned to this textarea
	 */
	public void setClassName(String className)
	{
		this.className = className;
	}
	/**
	 * Get CSS class declaration name
	 * @return CSS assigned to this textarea
	 */
	public String getClassName()
	{
		return this.className;
	}
	
	/**
	 * Set css style
	 * @param style Style assigned to this textarea
	 */
	public void setStyle(String style)
	{
		this.style = style;
	}
	/**
	 * Get css style
	 * @return Style assigned to this textarea
	 */
	public String getStyle()
	{
		return this.style;
	}
	
	public void setCols(String cols)
	{
		this.cols = cols;
	}
	public String getCols()
	{
		return this.cols;
	}
	
	public void setRows(String rows)
	{
		this.rows = rows;
	}
	public String getRows()
	{
		return this.rows;
	}
	
	public void setWrap(String wrap)
	{
		this.wrap = wrap;
	}
	public String getWrap()
	{
		return this.wrap;
	}
	
	public void setOnChange(String onChange)
	{
		this.onChange = onChange;
	}
	public String getOnChange()
	{
		return this.onChange;
	}
	
	/**
	 * Right after last line of tag (before ending tag is found),
	 * this method is called.
	 * 
	 * @return SKIP_BODY so the body is not evaluated again
	 * 
	 * @throws JspException if failed
	 */
	public int doAfterBody() throws JspException 
	{
		BodyContent bc = getBodyContent();
	    if (bc != null) 
	    {
	    	sBody = bc.getString();
	    	// Clearing the buffered body keeps the raw body text from being written out besides
	    	// the generated textarea, which already holds it.
	    	bc.clearBody();
	    } 
	    else 
	    {
	    	sBody = "";
	    }
	    
	    // SKIP_BODY ends body processing after one pass, so sBody holds the whole body once.
	    return(SKIP_BODY);
	}
	
	/**
	 * This method is called when end tag is found
	 * @return Return value of the tag (EVAL_PAGE, etc)
	 * @throws JspException
	 */
	public int doEndTag() throws JspException
	{
		StringBuffer sb = new StringBuffer("");
		
		int imax=0;
		
		try
		{
			// parseInt fails on a null or non-numeric maxLength, and anything not above zero is
			// also rejected. The inner JspException is caught by the catch below too, so every bad
			// value ends in the same message.
			imax = Integer.parseInt(this.maxLength);
			
			if( imax<=0 )
				throw new JspException("textarea: invalid maxLength value "+this.maxLength);
		}
		catch(Exception ex)
		{
			throw new JspException("textarea: invalid maxLength value "+this.maxLength);
		}
		
		// The id goes into the script as a name and as a string, each encoded for its place, so
		// that no character of it can end the name, the string or the script.
		String jsName = escapeJs(this.id, "$");
		String jsText = escapeJs(this.id, "\\u");
		
		// JavaScript function
		sb.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
		
		// Page-level variable per id that remembers the last value counted. It starts as null, not
		// '', since the field begins with the body: emptying it at once is a change too.
		sb.append("var last_");
		sb.append(jsName);
		sb.append("=null;");
		
		sb.append("function count_");
		sb.append(jsName);
		sb.append("(obj){");
		// cut value to max. length
		sb.append("val=obj.value; len=val.length; if (len>"+imax+") { val=val.substring(0,"+imax+"); obj.value=val; }");
		// get current counter text
		sb.append("val1=document.getElementById('"+jsText+"_count').innerHTML;");
		// counted length is the part before '/'
		sb.append("i=val1.indexOf('/'); val1=val1.substring(0,i);");
		
		// display ...
		sb.append(
				"if (val.length!=eval(val1) && last_"+jsName+"!=val) { last_"+jsName+"=val; " +
				"document.getElementById('"+jsText+"_count').innerHTML=val.length+'/'+"+imax+";"
			);
		
		if( this.onChange!=null )
			sb.append(this.onChange+"(obj);");
				
		sb.append("}");
			
		sb.append("}");
		
		sb.append("</script>\n");
		
		// <textarea>
		sb.append("<textarea id=\"");
		sb.append(escapeHtml(this.id));
		sb.append("\"");
			
		// name
		sb.append(" name=\"");
		sb.append(escapeHtml(this.name));
		sb.append("\"");
			
		// class
		if( this.className!=null )
		{
			sb.append(" class=\"");
			sb.append(escapeHtml(this.className));
			sb.append("\"");
		}
		
		// style
		if( this.style!=null )
		{
			sb.append(" style=\"");
			sb.append(escapeHtml(this.style));
			sb.append("\"");
		}
		
		// cols
		if( this.cols!=null )
		{
			sb.append(" cols=\"");
			sb.append(escapeHtml(this.cols));
			sb.append("\"");
		}
		
		// rows
		if( this.rows!=null )
		{
			sb.append(" rows=\"");
			sb.append(escapeHtml(this.rows));
			sb.append("\"");
		}
		
		// wrap
		if( this.wrap!=null )
		{
			sb.append(" wrap=\"");
			sb.append(escapeHtml(this.wrap));
			sb.append("\"");
		}
		
		// Every input path (paste, key, click, focus, blur) calls the same function, so both
		// truncation and the counter follow each way the text can change.
		sb.append(" onPaste='count_"+jsName+"(this)' onKeyUp='count_"+jsName+"(this)' onClick='count_"+jsName+"(this)' onFocus='count_"+jsName+"(this)' onBlur='count_"+jsName+"(this)'");
		
		sb.append(">");
		
		// the body may not have been evaluated (empty tag)
		if( sBody==null )
			sBody = "";
		// The initial body is trimmed and then cut to maxLength so the first counter matches what
		// the textarea shows. For example, a body of "  hello world  " with maxLength 5 becomes
		// "hello" and the counter shows "5/5".
		sBody = trim(sBody);
		if( sBody.length()>imax )
			sBody = sBody.substring(0,imax);
			
		sb.append(escapeHtml(sBody));
			
		sb.append("</textarea>\n");
			
		// <span> with counter
		sb.append("<span id=\"");
		sb.append(escapeHtml(this.id));
		sb.append("_count\"");
		// The counter span reuses the textarea's class and style so both are styled alike.
		if( this.className!=null )
		{
			sb.append(" class=\"");
			sb.append(escapeHtml(this.className));
			sb.append("\"");
		}
		if( this.style!=null )
		{
			sb.append(" style=\"");
			sb.append(escapeHtml(this.style));
			sb.append("\"");
		}
		sb.append(">");
		// The "count/max" format must stay as is: the script reads the current count as the text
		// before the '/'.
		sb.append(""+sBody.length()+"/"+imax);
		sb.append("</span>");
		
		// write content ...
		try {
		      // Any write failure is reported as a JspException, so the page does not receive
		      // partial output from this tag.
		      pageContext.getOut().write( sb.toString() );
		} catch (Exception ex) {
		      throw new JspException( "Could not write data" );
		}
		
		// data used internaly now can be dropped
		dropData();
		
		// All attributes and the body were dropped just before, so a reused instance starts empty
		// and must have its attributes set again.
		return( EVAL_PAGE );
	}
	
	/**
	 * Called by the container to release the tag's state
	 */
	public void release()
	{
		// Clears the same state as the end of doEndTag, for when the container discards the tag.
		dropData();
	}
	
	/**
	 * Drop all data
	 */
	private void dropData()
	{
		this.id = null;
		this.name = null;
		this.maxLength = null;
		this.className = null;
		this.style = null;
		this.cols = null;
		this.rows = null;
		this.wrap = null;
		this.onChange = null;
		this.sBody = null;
	}
	
	/**
	 * instance of PageContext is passed to this tag
	 * @param pageContext
	 */
	public void setPageContext(PageContext pageContext)
	{ 
		this.pageContext = pageContext; 
	}
	
	/**
	 * @param parent	Tag parent to be set
	 */
	public void setParent(Tag parent)
	{ 
		this.parent = parent; 
	}
	
	/**
	 * @return Tag parent reference
	 */
	public Tag getParent() 
	{ 
		return this.parent; 
	}
	
	/**
	 * Encode HTML special characters
	 * @param input Text to be encoded
	 * @return Encoded text
	 */
	private String escapeHtml(String input)
	{
		// A null input gives an empty string, so an absent attribute is written empty and not as
		// the text null.
		if( input==null )
			return("");
		StringBuffer out = new StringBuffer(input.length());
		for( int i=0; i<input.length(); i++ )
		{
			char ch = input.charAt(i);
			switch( ch )
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				// Both quote kinds are escaped so a value cannot end an attribute, whether it is
				// quoted with " or '.
				case '\'': out.append("&#39;"); break;
				default: out.append(ch);
			}
		}
		return(out.toString());
	}
	
	/**
	 * Encode text for a script: ASCII letters, digits and '_' stay, any other character becomes
	 * the prefix and its four hex digits. With "$" the result is part of a JavaScript name, with
	 * "\\u" the text of a JavaScript string.
	 * @param input Text to be encoded
	 * @param prefix Text put before the hex digits
	 * @return Encoded text
	 */
	private String escapeJs(String input, String prefix)
	{
		if( input==null )
			return("");
		StringBuffer out = new StringBuffer(input.length());
		for( int i=0; i<input.length(); i++ )
		{
			char ch = input.charAt(i);
			if( (ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9') || ch=='_' )
				out.append(ch);
			else
				out.append(prefix).append(String.format("%04x", (int)ch));
		}
		return(out.toString());
	}
	
	/**
	 * Trim string
	 * @param input String to be trimed (ltrim/rtrim)
	 * @return Trimed string
	 */
	private String trim(String input)
	{
		// String.trim removes leading and trailing characters up to and including space. The loops
		// below then check the ends again for CR, LF and space.
		input = input.trim();
		
		while( input.length()>0 )
		{
			char ch = input.charAt(0);
			
			if( !(ch=='\r' || ch=='\n' || ch==' ') )
				break;
			
			input = input.substring(1);
		}
		
		while( input.length()>0 )
		{
			char ch = input.charAt(input.length()-1);
			
			if( !(ch=='\r' || ch=='\n' || ch==' ') )
				break;
			
			input = input.substring(0,input.length()-1);
		}
		
		return(input);
	}
}
