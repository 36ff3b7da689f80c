/*
 * Device helpers: a version check that decides whether the ExoPlayer path can run, and two
 * formatters that turn recent error-level logcat output and an exception's stack into plain text.
 */
package com.jallevan.helpers;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CommonUtil
{
    public static boolean didRunExoPlayer() // jeżeli zwróci true, urządzenie obsługuje ExoPlayera
    {
        // Splits the release string, e.g. "4.4.2", into integer parts; the loop stops at the first
        // part that is not all digits, such as "4.4W".
        String[] parts = Build.VERSION.RELEASE.split("\\.");

        ArrayList<Integer> intParts = new ArrayList<Integer>();

        boolean allIntegerParts = true;
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i].matches("[0-9]+"))
            {
                intParts.add(Integer.parseInt(parts[i]));
            }
            else
            {
                allIntegerParts = false;
                break;
            }
        }

        // When any part is not numeric, the SDK level decides instead: KitKat (API 19) or newer
        // passes.
        if (!allIntegerParts)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                return true;
            return false;
        }

        int major = intParts.get(0);
        int minor = 0;
        if (intParts.size() >= 2)
            minor = intParts.get(1);

        if (major >= 5)
            return true;

        // With three parts the revision must also be at least 2, so "4.4.1" fails and "4.4.2"
        // passes. With one or two parts, "4.4" passes.
        if (intParts.size() >= 3)
        {
            int revision = intParts.get(2);
            if (major == 4 && minor >= 4 && revision >= 2)
                return true;
        }
        else
        {
            if (major == 4 && minor >= 4)
                return true;
        }

        return false;
    }

    public static String getLogcatString()
    {
        try
        {
            Process             process;
            BufferedReader      bufferedReader;
            String              str;
            StringBuilder       stringBuilder;

            // -d dumps and exits rather than streaming, so the read loop below ends. -t 50 keeps
            // the last 50 lines, and *:e keeps only error priority.
            process = Runtime.getRuntime().exec("logcat -d -t 50 *:e");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            stringBuilder = new StringBuilder();

            try
            {
                while ((str = bufferedReader.readLine()) != null)
                    stringBuilder.append(str + "\n");
            }
            finally
            {
                // The reader is closed and the process destroyed even if reading throws. An
                // IOException from starting or reading gives an empty string.
                bufferedReader.close();
                process.destroy();
            }

            return stringBuilder.toString();
        } catch(IOException e) { e.printStackTrace(); }
        return "";
    }

    public static String getStackTraceString(Exception e)
    {
        StringBuilder   stringBuilder = new StringBuilder();
        StackTraceElement[]    stackTraceElement;

        // The result is the exception's toString on the first line, then one stack frame per line,
        // each ending in a newline.
        stringBuilder.append(e.toString() + "\n");
        stackTraceElement = e.getStackTrace();
        for (StackTraceElement element : stackTraceElement)
            stringBuilder.append(element.toString() + "\n");
        return stringBuilder.toString();
    }
}
