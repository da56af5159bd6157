/*
 * JUnit tests pinning the exact strings FndConfig builds: pixel font sizes raised per step, the
 * HTML page around a style block and body, and the translation wrapper for non-English languages.
 * LANGUAGE_CODE is static, so the reset after each test keeps a changed value from leaking into
 * later tests.
 */
package com.dorvotor.rer.chest.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

import org.junit.After;
import org.junit.Test;

/**
 * The HTML wrapping that the learn, case and message pages rest on.
 */
public class FndConfigTest {

    @After
    public void english() {
        FndConfig.LANGUAGE_CODE = "en";
    }

    @Test
    public void modifyCssRaisesPixelSizesByTheSearchStep() {
        String css = "<style>h3 { font-size: 14px; } p { font-size:10px; } b { font-size: 1.2em; }</style>";
        assertEquals(css, FndConfig.ModifyCss(css, 0));
        // Each step adds 2 to every px size whatever the spacing, so step 1 turns 14px into 16px
        // and 10px into 12px, step 2 gives 18px and 14px, and em sizes stay unchanged.
        assertEquals("<style>h3 { font-size: 16px; } p { font-size:12px; } b { font-size: 1.2em; }</style>", FndConfig.ModifyCss(css, 1));
        assertEquals("<style>h3 { font-size: 18px; } p { font-size:14px; } b { font-size: 1.2em; }</style>", FndConfig.ModifyCss(css, 2));
    }

    @Test
    public void getContentWrapsTheStyleAndBody() {
        assertEquals("<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><head></head>"
                + "<style>p { font-size: 14px; }</style><body><p>x</p></body></html>", FndConfig.GetContent("<style>p { font-size: 12px; }</style>", "<p>x</p>", 1));
        // In the four-argument form the topic comes first in the body, after a space, and the
        // content follows it.
        String page = FndConfig.GetContent("<style></style>", "<p>d</p>", "<h1>t</h1>", 0);
        assertTrue(page.endsWith("</head><body> <h1>t</h1><p>d</p></body></html>"));
    }

    @Test
    public void translatedContentHidesOnlyTheTopicUntilTranslated() {
        String english = FndConfig.GetTranslatedContent("<style></style>", "<p>d</p>", "<p>t</p>", 0);
        assertTrue(english.endsWith("<style></style><body> <p>t</p><p>d</p></body></html>"));

        // For de the page calls translatePage from en to de and hides only the topic's div until
        // translated; the content stays visible.
        FndConfig.LANGUAGE_CODE = "de";
        String german = FndConfig.GetTranslatedContent("<style></style>", "<p>d</p>", "<p>t</p>", 0);
        assertTrue(german.contains("translatePage('en', 'de'"));
        assertTrue(german.endsWith("<div id=\"myWebView\" style=\"visibility: hidden;\"><p>t</p></div><p>d</p></body></html>"));

        // With de still set, the one-argument form takes a whole page, puts the script right after
        // </head> and wraps the entire body content in the hidden div.
        String page = FndConfig.GetTranslatedContent("<html><head></head><body><p>m</p></body></html>");
        assertTrue(page.contains("</head><script>function gtElInit()"));
        assertTrue(page.endsWith("<div id=\"myWebView\" style=\"visibility: hidden;\"><p>m</p></div></body></html>"));
    }
}
