/*
 * Describes a failed camera command: the function name, an optional note and optional stack-trace
 * text, which toString renders as a multi-line report. clone gives a copy whose three fields are
 * new String instances.
 */
package com.vc.data;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CameraError implements Cloneable {

    private String function     = "";
    private String errorText    = "";
    private String exceptionStackTrace = "";

    public CameraError(String functionName){
        this.function = functionName;
    }

    public CameraError(String functionName,String errorText){
        this.function = functionName;
        this.errorText = errorText;
    }

    /**
     * Prints the stack trace through a PrintWriter into a StringWriter. If anything throws,
     * including a null exception, it returns an empty string instead.
     */
    public static String getExceptionStackTrace(Exception e){
        try{
            final StringWriter s = new StringWriter();
            final PrintWriter pw = new PrintWriter(s);
            e.printStackTrace(pw);
            return s.toString();
        }
        catch(final Exception ex){
            return "";
        }
    }

    @Override
    public Object clone() {
        // The two-argument constructor does not take a trace, so the trace is copied through the
        // setter afterwards.
        final CameraError result = new CameraError(new String(this.function),new String(this.errorText));
        result.setExceptionStackTrace(new String(this.exceptionStackTrace));
        return result;
    }

    public void setErrorText(String text) {
        this.errorText = text;
    }

    public void setExceptionStackTrace(String trace) {
        this.exceptionStackTrace = trace;
    }

    /**
     * The header line is always present. The exception and note lines are added only when their
     * text is non-null and non-empty.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("filed run camera command: ").append(function).append("\n");
        if(exceptionStackTrace != null && exceptionStackTrace.length() > 0){
            sb.append("exception: ").append(exceptionStackTrace).append("\n");
        }
        if(errorText != null && errorText.length() > 0){
            sb.append("note: ").append(errorText).append("\n");
        }
        return sb.toString();
    }
}
