/*
 * Checks that doEndTag rejects a null, non-numeric or zero maxLength by throwing a JspException.
 */
package com.cj.textarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;

import org.junit.Test;

/**
 * A missing, non-numeric or non-positive maxLength fails before any output
 */
public class TextAreaTagTest
{
	@Test
	public void invalidMaxLengthFails()
	{
		for( String maxLength : new String[] { null, "ten", "0" } )
		{
			TextAreaTag tag = new TextAreaTag();
			tag.setId("a");
			tag.setName("a");
			tag.setMaxLength(maxLength);
			try
			{
				tag.doEndTag();
				fail("accepted maxLength "+maxLength);
			}
			catch(JspException ex)
			{
				// The message ends with the raw value, so a null maxLength shows as "null".
				assertEquals("textarea: invalid maxLength value "+maxLength, ex.getMessage());
			}
		}
	}
}
