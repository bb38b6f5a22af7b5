/*
 * Holds two public constant groups of integer ids, with five and seven entries, for use elsewhere.
 */
package app.lanrovel;

public final class ResourceIds {

    public static final int[] groupOneIds = {
		    2130903140,
		    2130903450,
			2130903451,
			2130903452,
			2130903453
    };

	public static final int[] groupTwoIds = {
		2130903131,
		2130903318,
		2130903322,
		2130903323,
		2130903324,
		2130903355,
		2130903359
	};

}
