package com.zaltavex.ifskchat;

/**
 * Number parsing with C's rules, in plain Java.
 */
public class NativeLib
{
    /**
     * As C's atoi: leading blanks are skipped, an optional sign is read, then digits up to the
     * first non-digit. No digits give 0, so "  -12ab" gives -12 and "abc" gives 0.
     */
    public static int atoi(String s)
    {
        int i = 0;
        int len = s.length();
        while (i < len && " \t\n\u000b\f\r".indexOf(s.charAt(i)) >= 0) i++;

        boolean negative = false;
        if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+'))
        {
            negative = s.charAt(i) == '-';
            i++;
        }

        int n = 0;
        for (; i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
            n = n * 10 + (s.charAt(i) - '0');
        return negative ? -n : n;
    }
}
