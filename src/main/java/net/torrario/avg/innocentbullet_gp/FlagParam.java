/*
 * A mutable pair of ints, type and index, with no behavior.
 */
package net.torrario.avg.innocentbullet_gp;

class FlagParam {
	int type;
	int index;
}
