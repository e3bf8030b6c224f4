// Stand-in for the Gionee game SDK (com.gionee.gsp): the kind of app init is told about.
package com.gionee.gsp;

public enum GnEType {
	GAME
}
