import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс, работающий с таблицей рекордов.
 *
 */
public final class HighScores {
    /**
     * Форма с именем игрока.
     */
    private NameEntryForm profile;
    
    /**
     * Таблица рекордов.
     */
    private Vector entries;
    
    /**
     * Используемый шрифт.
     */
    private Font font;

    /**
     * Ширина и высота экрана.
     */
    private int width, height;

    /**
     * Конструктор логики таблицы рекордов.
     *
     * @param profile Ссылка на форму с именем игрока.
     * @param width  Ширина окна экрана.
     * @param height Высота окна экрана.
     * @param font   Шрифт.
     */
    public HighScores(NameEntryForm profile, int width, int height, Font font) {
        // Имя игрока и шрифт.
        this.profile = profile;
        this.font = font;
        // Размеры окна.
        this.width = width;
        this.height = height;
        // Таблица рекордов.
        this.entries = new Vector();
        // Загрузка рекордов.
        // An empty or failed load falls back to the built-in table, so the table is never empty
        // after construction.
        if (!this.loadRecords()) loadDefaults();
        else if (size() <= 0) loadDefaults();
    }
    
    /**
     * Загрузить по умолчанию.
     */
    private void loadDefaults() {
        // Defaults are added in descending score order, the order insertEntry keeps.
        this.entries.removeAllElements();
        this.entries.addElement(new HighScoreEntry("\u0422\u043e\u043c", 14400));
        this.entries.addElement(new HighScoreEntry("\u0414\u0436\u0435\u0439\u043c\u0441", 10800));
        this.entries.addElement(new HighScoreEntry("\u0421\u0442\u0435\u0444\u0430\u043d\u0438", 7200));
        this.entries.addElement(new HighScoreEntry("\u041b\u0430\u0443\u0440\u0430", 3600));
        this.entries.addElement(new HighScoreEntry("\u042d\u0448\u043b\u0438", 2160));
        this.entries.addElement(new HighScoreEntry("\u041c\u044e\u0440\u0440\u0435\u0439", 432));
    }
    
    /**
     * Загрузка информации о рекордах из записи в RMS.
     *
     * @return true - успешная загрузка.
     */
    private boolean loadRecords() {
        // Контекст записи.
        RecordStore store = null;
        // Перечислитель записей.
        RecordEnumeration recordEnumeration = null;
        // Часть информации записи.
        byte[] data;
        // Поток для чтения.
        ByteArrayInputStream inputStream;
        // Обертка.
        DataInputStream dataInputStream;
        // Текущий идентификатор.
        int id;

        // Any failure below clears this flag; later steps still run once the store is open.
        boolean result = true;

        // Открыть запись.
        try {
            store = RecordStore.openRecordStore("sm.hsc", true);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
            // неудачно.
            result = false;
        }
        // Без открытой записи загружать нечего.
        if (store == null) return false;
        // Перечислитель записей.
        try {
            recordEnumeration = store.enumerateRecords(null, null, false);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
            // неудачно.
            result = false;
        }
        // Очистка таблицы рекордов.
        this.entries.removeAllElements();
        // Перечисление.
        try {
            // Each record holds one entry as a UTF string followed by an int; entries are
            // re-sorted on insert, so record order does not matter.
            while (recordEnumeration.hasNextElement()) {
                // Следущий идентификатор.
                id = recordEnumeration.nextRecordId();
                // Часть информации.
                data = store.getRecord(id);
                // Поток ввода и обертка.
                inputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(inputStream);
                // Занесение данных в обобщённую структуру.
                try {
                    // A truncated record marks the load as failed but the remaining records are
                    // still read.
                    this.insertEntry(new HighScoreEntry(dataInputStream.readUTF(), dataInputStream.readInt()));
                } catch (EOFException eof) {
                    // Вывести на консоль.
                    System.out.println(eof);
                    // Вывести следы.
                    eof.printStackTrace();
                    // неудачно.
                    result = false;
                }
            }
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
            // неудачно.
            result = false;
        } catch (IOException ioException) {
            // Вывести на консоль.
            System.out.println(ioException);
            // Вывести следы.
            ioException.printStackTrace();
            // неудачно.
            result = false;
        }
        // Освободить перечислитель.
        recordEnumeration.destroy();
        // Закрыть запись.
        try {
            store.closeRecordStore();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
            // неудачно.
            result = false;
        }
        // Результат загрузки.
        return result;
    }

    /**
     * Сохранение информации о рекордах в записи в RMS.
     */
    public final   void saveRecords() {
        // Контекст записи.
        RecordStore store = null;
        // Перечислитель записей.
        RecordEnumeration recordEnumeration = null;
        // Часть информации записи.
        byte[] data;
        // Поток для записи.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Обертка.
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        // Текущая запись.
        HighScoreEntry entry;
        // Текущий идентификатор.
        int id;

        // Открыть запись.
        try {
            // Errors here are only logged, and nothing is saved.
            store = RecordStore.openRecordStore("sm.hsc", true);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        if (store == null) return;
        // Перечислитель записей.
        try {
            recordEnumeration = store.enumerateRecords(null, null, false);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        // Удаление всех записей.
        try {
            // All old records are deleted first, so the stored table is rewritten in full on every
            // save.
            while (recordEnumeration.hasNextElement()) {
                // Следущий идентификатор.
                id = recordEnumeration.nextRecordId();
                // Удаление записи.
                try {
                    store.deleteRecord(id);
                } catch (RecordStoreException recordStoreException) {
                    // Вывести на консоль.
                    System.out.println(recordStoreException);
                    // Вывести следы.
                    recordStoreException.printStackTrace();
                }
            }
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        recordEnumeration.destroy();
        // Добавление записей.
        for (int i = 0; i < this.size(); i++) {
            entry = (HighScoreEntry) this.entries.elementAt(i);
            // Вывод в поток.
            try {
                // One record is written per entry, in the same UTF-then-int layout that
                // loadRecords reads.
                dataOutputStream.writeUTF(entry.name);
                dataOutputStream.writeInt(entry.score);
                dataOutputStream.flush();
            } catch (IOException ioException) {
                // Вывести на консоль.
                System.out.println(ioException);
                // Вывести следы.
                ioException.printStackTrace();
            }
            // Извлечь данные и сбросить поток вывода.
            data = outputStream.toByteArray();
            outputStream.reset();
            // Добавление записи.
            try {
                store.addRecord(data, 0, data.length);
            } catch (RecordStoreException recordStoreException) {
                // Вывести на консоль.
                System.out.println(recordStoreException);
                // Вывести следы.
                recordStoreException.printStackTrace();
            }
        }
        // ЗАкрыть запись.
        try {
            store.closeRecordStore();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
    }
    
    /**
     * Получить количество записей в таблице.
     * @return The size of the table.
     */
    private int size() {
        return this.entries.size();
    }
    
    /**
     * Добавить в таблицу рекордов запись.
     * @param score Счёт.
     */
    public final   void submitScore(int score) {
        // Новая запись.
        HighScoreEntry entry = new HighScoreEntry(this.profile.getPlayerName(), score);
        // Поиск индекса записи с таким же именем.
        int index = this.findEntryIndex();
        // Запись с таким же именем найдена?
        if (index != -1) {
            // Запись с таким же именем.
            HighScoreEntry highScoreEntry = (HighScoreEntry) this.entries.elementAt(index);
            // Новый счёт выше, заменить старую запись новой.
            if (entry.score > highScoreEntry.score) {
                // A player's existing entry is replaced only by a higher score, and re-inserted in
                // sorted position.
                this.entries.removeElementAt(index);
                this.insertEntry(entry);
            }
        }
        else {
            // Последняя запись таблицы.
            HighScoreEntry highScoreEntry = (HighScoreEntry) this.entries.elementAt(this.size() - 1);
            // Новый счёт выше, добавить новую запись и убрать последнюю.
            if (entry.score > highScoreEntry.score) {
                this.insertEntry(entry);
                this.entries.removeElementAt(this.size() - 1);
            }
        }
    }
    
    /**
     * Вставить запись в таблицу рекордов.
     * @param entry A HighScoreEntry.
     */
    private void insertEntry(HighScoreEntry entry) {
        // Временная запись.
        HighScoreEntry highScoreEntry;
        // Перечисление записей.
        Enumeration enumeration;
        // Перечисление записей.
        enumeration = this.entries.elements();
        // Цикл.
        while (enumeration.hasMoreElements()) {
            // Искать позицию.
            highScoreEntry = (HighScoreEntry) enumeration.nextElement();
            // Найти новое местоположение.
            if (highScoreEntry.score < entry.score) {
                // Inserts before the first strictly lower score, so equal scores keep their
                // earlier order and the list stays descending.
                this.entries.insertElementAt(entry,
                        this.entries.indexOf(highScoreEntry));
                return;
            }
        }
        // Добавить новую запись таблицы.
        this.entries.addElement(entry);
    }
    
    /**
     * Искать запись с текущим именем игрока.
     * @return The index of the record or -1 if not found.
     */
    public final   int findEntryIndex() {
        // Данные записи.
        HighScoreEntry entry;
        // Имя игрока в верхнем регистре.
        String playerName = this.profile.getPlayerName().toUpperCase();
        // Искать запись.
        for (int i = 0; i < this.size(); i++) {
            entry = (HighScoreEntry) this.entries.elementAt(i);
            // Names are matched case-insensitively; the first match wins.
            if (playerName.compareTo(entry.name.toUpperCase()) == 0) return i;
        }
        // Не найдено.
        return -1;
    }

    /**
     * Нарисовать таблицу рекордов
     *
     * @param g Текущий контекст устройства отображения.
     */
    public final   void draw(Graphics g) {
        // Локальная переменная.
        int x, y, x2;

        // Заголовок таблицы.
        String s = StringTable.getString(StringTable.PLAYERS_ITEM_STRING_ID);

        // Вычислить местоположение.
        y = ((this.height - ((this.font.getHeight() * (this.size() + 2)) + (3 * (this.size() + 2 - 1)))) / 2);
        // Координаты x.
        x = ((this.width - this.font.stringWidth(s)) / 2);
        // Установка шрифта.
        g.setFont(this.font);
        // Отображение заголовка.
        g.setColor(64, 64, 64);
        // Each text is drawn twice, dark and then lighter shifted by 1 pixel, to give a shadow.
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        // Leaves one blank line between the heading and the first entry.
        y += this.font.getHeight() + this.font.getHeight() + 3;
        // Расчет координат x.
        x = ((this.width - this.font.stringWidth("\u0420\u043e\u043c\u0430\u043d 999999")) / 2);
        x2 = x + this.font.stringWidth("\u0420\u043e\u043c\u0430\u043d 999999");
        // Чтение таблицы рекордов.
        HighScoreEntry entry;
        // Имя игрока в верхнем регистре.
        String playerName = this.profile.getPlayerName().toUpperCase();
        for (int j = 0; j < this.size(); j++) {
            entry = (HighScoreEntry) this.entries.elementAt(j);
            // Отрисовка записи таблицы рекордов.
            // Запись игрока в другом цвете.
            if (playerName.compareTo(entry.name.toUpperCase()) == 0) {
                g.setColor(64, 64, 64);
                g.drawString(entry.name, x, y, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 255, 255);
                g.drawString(entry.name, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
                s = Integer.toString(entry.score);
                g.setColor(64, 64, 64);
                g.drawString(s, x2 - this.font.stringWidth(s), y, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 255, 255);
                g.drawString(s, (x2 - this.font.stringWidth(s)) + 1,
                        y + 1, Graphics.LEFT | Graphics.TOP);
            }
            else {
                g.setColor(64, 64, 64);
                g.drawString(entry.name, x, y, Graphics.LEFT | Graphics.TOP);
                g.setColor(200, 200, 200);
                g.drawString(entry.name, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
                s = Integer.toString(entry.score);
                g.setColor(64, 64, 64);
                g.drawString(s, x2 - this.font.stringWidth(s), y, Graphics.LEFT | Graphics.TOP);
                g.setColor(200, 200, 200);
                g.drawString(s, (x2 - this.font.stringWidth(s)) + 1,
                        y + 1, Graphics.LEFT | Graphics.TOP);
            }
            // Расчет y.
            y += this.font.getHeight() + 3;
        }
    }
}
