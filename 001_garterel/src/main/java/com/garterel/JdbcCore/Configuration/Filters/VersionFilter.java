/*
 * Provides the dotted-version comparison shared by the version filters: strings are split on dots
 * into integer lists, which are then compared segment by segment from the left.
 */
package com.garterel.JdbcCore.Configuration.Filters;

import java.util.ArrayList;
import java.util.List;

public abstract class VersionFilter {

    protected Boolean lessThanOrEqual(List<Integer> v1, List<Integer> v2){

        int v1_index = 0;
        int v2_index = 0;

        // Walks the segments both lists have, and the first unequal pair decides the result at
        // once.
        for(; (v1.size()-v1_index > 0) && (v2.size()-v2_index > 0); v1_index++, v2_index++){

            Integer part1 = v1.get(v1_index);
            Integer part2 = v2.get(v2_index);

            if(part1 < part2){
                return true;
            } else if (part2 < part1) {
                return false;
            }
        }

        // Leftover segments of v1 make it larger if any is positive, so "1.0.1" against "1.0"
        // gives false.
        for(; (v1.size()-v1_index > 0); v1_index++){

            Integer part1 = v1.get(v1_index);

            if(part1 > 0){
                return false;
            }
        }

        // Leftover segments of v2 make v1 smaller if any is positive. Leftovers that are all zero,
        // or none at all, mean the versions are equal, which counts as true.
        for(; (v2.size()-v2_index > 0); v2_index++){

            Integer part2 = v2.get(v2_index);

            if(part2 > 0){
                return true;
            }
        }

        return true;
    }

    protected Boolean lessThanOrEqual(String v1, String v2){

        return lessThanOrEqual(versionStringToList(v1), versionStringToList(v2));
    }

    protected List<Integer> versionStringToList(String versionString){

        List<Integer> versionList = new ArrayList<>();

        // A null string gives an empty list, which compares equal to an all-zero version, e.g.
        // null against "0.0" gives true.
        if(versionString == null){
            return versionList;
        }

        for(String part : versionString.split("\\.")){
            // A segment that is not an integer, such as "1.x", throws NumberFormatException.
            versionList.add(Integer.parseInt(part));
        }

        return versionList;
    }
}
