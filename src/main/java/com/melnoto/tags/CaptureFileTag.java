/*
 * Buffers the tag's rendered body and, when capture is set, sends it as an e-mail. Placeholders
 * are replaced, linked images become file attachments, links are removed, stylesheets are inlined,
 * and the tab menu and fixed table are stripped before EmailReportMetaData sends it. The request
 * attribute "emailSent" records "emailSentSuccess" or "emailNotSent", and on failure an alert
 * script is added to the body. The buffered body is written to the page whether or not capture is
 * set. When capture is true, email must be set before the body ends.
 */
package com.melnoto.tags;

import com.melnoto.domain.Email;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.FileUtils;
import com.melnoto.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CaptureFileTag extends BodyTagSupport
{
    /**
     * Logging utility.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    private boolean capture = false;
    private Email email;
    /**
     * Maps placeholder text to its replacement; the default empty map means nothing is replaced.
     */
    private Map<String, String> replacements = new HashMap<String, String>();

    public int doStartTag()
    {
        // Buffering makes the container collect the body into bodyContent, where doAfterBody can
        // read and change it.
        return EVAL_BODY_BUFFERED;
    }

    public void setCapture(boolean capture)
    {
        this.capture = capture;
    }

    public void setEmail(Email email)
    {
        this.email = email;
    }

    public void setReplacements(Map<String, String> replacements)
    {
        this.replacements = replacements;
    }

    public int doAfterBody() throws JspException
    {
        try
        {
            if (capture)
            {
                try
                {
                    String html = bodyContent.getString();
                    html = processReplacements(html, replacements);

                    List<File> attachments = new ArrayList<File>();
                    html = processHtml(html, attachments);
                    for (File attachment : attachments)
                    {
                        email.addAttachment(attachment);
                    }

                    email.appendToMessage(html);

                    EmailReportMetaData.sendMail(email);

                    pageContext.getRequest().setAttribute("emailSent", "emailSentSuccess");
                }
                catch (Exception e)
                {
                    pageContext.getRequest().setAttribute("emailSent", "emailNotSent");
                    LOG.error("Exception while sending e-mail.", e);
                    bodyContent.write(
                    "<script>alert('Your e-mail could not be sent. " +
                    "Please check the E-mail Server settings in the Server Setup Administration page.')</script>");
                }
            }
            // Without this line the buffered body would never reach the page.
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        }
        catch (IOException ex)
        {
            throw new JspTagException(ex.toString());
        }

        return SKIP_BODY;
    }

    /**
     * Each key found is replaced by its value, keeping the text before its first occurrence and
     * after its last, so anything in between is dropped. For example, "a{X}b{X}c" with {X} mapped
     * to 1 becomes "a1c". HashMap key order is unspecified.
     */
    static String processReplacements(String html, Map<String, String> replacements)
    {
        for (String tag : replacements.keySet())
        {
            if (StringUtils.contains(html, tag))
            {
                html = StringUtils.substringBefore(html, tag) + replacements.get(tag) +
                       StringUtils.substringAfterLast(html, tag);
            }
        }
        return html;
    }

    /**
     * This method processes the passed HTML String to check if there are images that are needed to be shown as
     * attachments (as opposed to direct links) and identifies those image paths.
     * Also some modifications are made to the html to be displayed in the body of the e-mail.
     *
     * @param html        HTML tag which needs to be processed.
     * @param attachments Empty list which will be populated with the image files that need to be added as
     *                    attachments.
     * @return The processed HTML.
     * @throws Exception when it encounters any problems.
     */
    static String processHtml(String html, List<File> attachments) throws Exception
    {
        List<String> images = new ArrayList<String>();

        // Do not attach some images. They are part of the template.
        List<String> imagesToRemove = new ArrayList<String>();
        imagesToRemove.add("printer.png");
        imagesToRemove.add("mail.png");
        imagesToRemove.add("close.png");

        StringBuilder htmlFile = new StringBuilder(
            FileUtils.findImages(html, images, true, imagesToRemove));
        htmlFile =
            new StringBuilder(com.melnoto.utils.StringUtils.removeHTMLLinksFromString(htmlFile.toString(), false));

        // Grab style sheet and write to inline <style> tag
        int headIndex = com.melnoto.utils.StringUtils.indexOfIgnoreCase(htmlFile.toString(), "<head>", 0);
        // Styles go right after "<head>" (6 characters); if there is no head tag, they go at the
        // very start.
        headIndex = headIndex < 0 ? 0 : headIndex + 6;
        String firstHalf = htmlFile.substring(0, headIndex);
        String secondHalf = htmlFile.substring(headIndex);

        File cssFile = new File(PathUtils.getRealPath() + ServerConstants.JSP_DIR + "server.css");
        File fontsFile = new File(PathUtils.getRealPath() + ServerConstants.YUI_DIR + "fonts-min.css");
        File tabviewFile = new File(PathUtils.getRealPath() + ServerConstants.YUI_TABVIEW + "//assets//skins//sam//tabview.css");
        File yuiFile = new File(PathUtils.getRealPath() + ServerConstants.YUI_SKIN + "skin.css");

        // The style block is built only when server.css exists; the other three stylesheets are
        // added only inside that case.
        if (cssFile.exists())
        {
            htmlFile = new StringBuilder(
                firstHalf + "\n" + "<style type=\"text/css\">\n" + FileUtils.readStringFromFile(cssFile) + "\n\n");
            if (fontsFile.exists())
            {
                htmlFile.append(FileUtils.readStringFromFile(fontsFile) + "\n\n");
            }
            if (tabviewFile.exists())
            {
                htmlFile.append(FileUtils.readStringFromFile(tabviewFile) + "\n\n");
            }
            if (yuiFile.exists())
            {
                htmlFile.append(FileUtils.readStringFromFile(yuiFile) + "\n\n");
            }
            htmlFile.append("\n" + "</style>\n" + secondHalf);
        }

        // Get rid of tabs when an e-mail is sent.
        int tabIdx = htmlFile.indexOf("<!-- tabmenu start -->");
        if (tabIdx > -1)
        {
            // Removes everything from the start marker through the end marker, whose length is 20;
            // the end marker must come after the start marker.
            htmlFile.replace(tabIdx, htmlFile.indexOf("<!-- tabmenu end -->") + 20, "");
        }

        // Remove the fixed table and the hidden spans
        int idx = htmlFile.indexOf("<div id=\"fixedtable\"");
        if (idx > -1)
        {
            // Removes everything from the fixedtable div up to the document's last "</div>" (6
            // characters).
            htmlFile.replace(idx, htmlFile.lastIndexOf("</div>") + 6, "");
            idx = htmlFile.indexOf("<span style=\"visibility: hidden\">");
            for (; idx > -1; idx = htmlFile.indexOf("<span style=\"visibility: hidden\">"))
            {
                // Deletes each hidden-span opening tag (33 characters), then the first "</span>"
                // that is followed by "\">", leaving those two characters in place.
                htmlFile.replace(idx, idx + 33, "");
                idx = htmlFile.indexOf("</span>\">");
                if (idx > -1)
                {
                    htmlFile.replace(idx, idx + 7, "");
                }
            }
        }

        for (String imageName : images)
        {
            // Default: images folder.
            String dir, baseDir = PathUtils.getRealPath() + ServerConstants.IMAGES_DIR;

            // Generated charts.
            if (imageName.indexOf("output") > -1)
            {
                dir = PathUtils.getOutputPath();
            }
            // Publish folder images.
            else if (imageName.indexOf("publish") > -1)
            {
                dir = PathUtils.getPublishPath();
            }
            else
            {
                dir = baseDir;
            }

            if (imageName.indexOf("/") > -1)
            {
                // Only the file name after the last "/" is kept and added to the chosen directory.
                int i = imageName.lastIndexOf("/");
                imageName = imageName.substring(i + 1, imageName.length());
            }

            attachments.add(new File(dir + imageName));
        }

        // Four line breaks are added before the processed HTML.
        return "<br><br><br><br>" + htmlFile.toString();
    }
}
