/*
 * Integration tests run against the example page on the Jetty port taken from jetty.http.port, or
 * 8080 when that property is unset. One test reads the raw HTML and checks the rendered textarea
 * and counter markup. The others load the page in HtmlUnit and check that typing, clearing or
 * clicking cuts text to the limit and updates the count span. All tests share one WebClient field,
 * which is closed after each test.
 */
package com.cj.textarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.After;
import org.junit.Test;

/**
 * The example page as Jetty serves it, read as text and used in HtmlUnit
 */
public class TextAreaPageIT
{
	private static final String PAGE = "http://localhost:"+System.getProperty("jetty.http.port", "8080")+"/index.jsp";

	private final WebClient client = new WebClient();

	@After
	public void close()
	{
		client.close();
	}

	private String counter(HtmlPage page, String id)
	{
		return( page.getHtmlElementById(id+"_count").asNormalizedText() );
	}

	@Test
	public void pageRendersTags() throws Exception
	{
		String html;
		try( InputStream in = new URL(PAGE).openStream(); Scanner scanner = new Scanner(in, "UTF-8") )
		{
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// response as one string.
			html = scanner.useDelimiter("\\A").next();
		}
		assertTrue(html, html.contains("<textarea id=\"title\" name=\"title\" class=\"big\" style=\"font-family:&quot;Courier New&quot;\" onPaste="));
		assertTrue(html, html.contains(">Tom &amp; &quot;Jer</textarea>\n<span id=\"title_count\" class=\"big\" style=\"font-family:&quot;Courier New&quot;\">10/10</span>"));
		assertTrue(html, html.contains("<textarea id=\"notes-1\" name=\"notes\" cols=\"30\" rows=\"4\" wrap=\"soft\" onPaste="));
		assertTrue(html, html.contains(">a &lt; b</textarea>\n<span id=\"notes-1_count\">5/20</span>"));
		assertTrue(html, html.contains("changed(obj);"));
	}

	@Test
	public void typingCutsTextAndUpdatesCounter() throws Exception
	{
		HtmlPage page = client.getPage(PAGE);
		HtmlTextArea notes = page.getHtmlElementById("notes-1");
		// Position 5 is the end of "a < b", so the typed text is appended; 5 + 20 typed characters
		// exceed the limit of 20, which leaves "a < b and b < c, for".
		notes.setSelectionStart(5);
		notes.type(" and b < c, for sure");
		assertEquals("a < b and b < c, for", notes.getText());
		assertEquals("20/20", counter(page, "notes-1"));
		assertEquals("notes: 20", page.getHtmlElementById("changes").asNormalizedText());
	}

	@Test
	public void emptyingInitialTextUpdatesCounter() throws Exception
	{
		HtmlPage page = client.getPage(PAGE);
		HtmlTextArea title = page.getHtmlElementById("title");
		title.setText("");
		// setText sends no key event, so keyup is fired to make the page recount.
		title.fireEvent("keyup");
		assertEquals("0/10", counter(page, "title"));
	}

	@Test
	public void clickCutsTextAndUpdatesCounter() throws Exception
	{
		HtmlPage page = client.getPage(PAGE);
		HtmlTextArea notes = page.getHtmlElementById("notes-1");
		notes.focus();
		notes.setText("1234567890123456789012345");
		// The 25 digits were set without key events, so the click is what cuts them to the first
		// 20.
		notes.click();
		assertEquals("12345678901234567890", notes.getText());
		assertEquals("20/20", counter(page, "notes-1"));
	}
}
