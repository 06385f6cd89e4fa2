package net.torrario.avg.innocentbullet_gp;

/**
 * Superclass of the game's list data read from text files (AlbumData).
 */
class TData {
}
