// Stand-in support: word-level text comparison for the grammar stand-ins (compare, grammar
// details) and the API stand-in (sentence to words, goals). It splits text into words the way the
// app marks them (\b\S+\b) and lines two word lists up by their longest common subsequence.
package com.alralia.standins;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Words {
    private static final Pattern WORD = Pattern.compile("\\b\\S+\\b");

    private Words() {
    }

    static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) return words;
        Matcher m = WORD.matcher(text);
        while (m.find()) words.add(m.group());
        return words;
    }

    /** Lower case without punctuation other than apostrophes, for matching. */
    static String norm(String word) {
        return word.toLowerCase(Locale.ROOT).replaceAll("[\\p{Punct}&&[^']]", "");
    }

    /** One aligned block: a[aStart, aEnd) against b[bStart, bEnd). */
    static final class Block {
        final String kind; // equal, replace, delete (only in a), insert (only in b)
        final int aStart, aEnd, bStart, bEnd;

        Block(String kind, int aStart, int aEnd, int bStart, int bEnd) {
            this.kind = kind;
            this.aStart = aStart;
            this.aEnd = aEnd;
            this.bStart = bStart;
            this.bEnd = bEnd;
        }
    }

    static List<Block> diff(List<String> a, List<String> b) {
        int n = a.size(), m = b.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = norm(a.get(i)).equals(norm(b.get(j))) ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<Block> blocks = new ArrayList<>();
        int i = 0, j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && norm(a.get(i)).equals(norm(b.get(j)))) {
                int si = i, sj = j;
                while (i < n && j < m && norm(a.get(i)).equals(norm(b.get(j)))) {
                    i++;
                    j++;
                }
                blocks.add(new Block("equal", si, i, sj, j));
                continue;
            }
            int si = i, sj = j;
            while ((i < n || j < m) && !(i < n && j < m && norm(a.get(i)).equals(norm(b.get(j))))) {
                if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) i++;
                else j++;
            }
            String kind = i > si && j > sj ? "replace" : i > si ? "delete" : "insert";
            blocks.add(new Block(kind, si, i, sj, j));
        }
        return blocks;
    }

    static String join(List<String> words, int from, int to) {
        return String.join(" ", words.subList(from, to));
    }

    /** Share of the longer list's words that line up, 0..1. */
    static double similarity(List<String> a, List<String> b) {
        if (a.isEmpty() && b.isEmpty()) return 1;
        int equal = 0;
        for (Block block : diff(a, b)) if (block.kind.equals("equal")) equal += block.aEnd - block.aStart;
        return (double) equal / Math.max(a.size(), b.size());
    }
}
