/**
 * Запись таблицы рекордов: имя игрока и его счёт.
 *
 */
public final class HighScoreEntry {
    /**
     * Имя игрока.
     */
    public String name;

    /**
     * Счёт.
     */
    public int score;

    /**
     * Takes both values as given, with no check on either.
     */
    public HighScoreEntry(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
