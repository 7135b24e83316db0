/*
 * Renders HTML list tags as plain text when used as an Html.TagHandler: a newline after each
 * closing ul, and an indented bullet before each li.
 */
package torveren.CommonClasses;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class UlTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {

        if(tag.equals("ul") && !opening)
            output.append("\n");
        if(tag.equals("li") && opening)output.append("\n\t\t•");
    }

}
