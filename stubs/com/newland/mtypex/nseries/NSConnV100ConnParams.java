/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: its connection parameters. */
package com.newland.mtypex.nseries;

public class NSConnV100ConnParams {
}
