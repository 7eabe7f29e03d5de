/* Stand-in for the JL terminal's device driver (a device; scanner and printer calls), which can't be had here: only the members that the app calls. */
package com.jl;

public class Ddi {
}
