import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс настроек игры.
 *
 */
public final class GameSettings {
    /**
     * Режим.
     */
    public byte mode = 0;

    /**
     * Скорость.
     */
    public int   speed = 1;

    /**
     * Уровень.
     */
    public int   level = 0;

    /**
     * Включена или нет вибрация.
     */
    public boolean vibrationOn = false;
    
    /**
     * Включен или нет звук.
     */
    public boolean soundOn = false;

    /**
     * Идентификатор записи.
     */
    private int    recordId;

    /**
     * Имя записи.
     */
    private String recordName;

    /**
     * Конструктор настроек игры.
     */
    public GameSettings() {
        // Настройки по умолчанию.
        setDefaults();
        // Имя хранилища RMS.
        this.recordName = "sm.cfg";
        // Загрузка или создание новой записи.
        // Creates a record holding the defaults when none can be read.
        if (!load()) create();
    }
    
    /**
     * Настройки по умолчанию.
     */
    private void setDefaults() {
        this.mode = 0;
        this.speed = 1;
        this.level = 0;
        this.vibrationOn = false;
        // The defaults turn sound on, overriding the field initializer.
        this.soundOn = true;
    }
    
    /**
     * Загрузка настроек из записи в RMS.
     *
     * @return true - прошло успешно.
     */
    private boolean load() {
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
        // Количество записей.
        int numRecords = 0;

        boolean result = true;

        // Открыть запись.
        try {
            store = RecordStore.openRecordStore(this.recordName, true);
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
        // Получение количества записей.
        try {
            numRecords = store.getNumRecords();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
            // неудачно.
            result = false;
        }
        // Учесть случай отсутствия настроек.
        if (numRecords <= 0) result = false;
        else {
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
            // Перечисление.
            try {
                // Every record is read in turn, so with several records the last one enumerated
                // supplies both the values and recordId.
                while (recordEnumeration.hasNextElement()) {
                    // Следущий идентификатор.
                    id = recordEnumeration.nextRecordId();
                    // Часть информации.
                    data = store.getRecord(id);
                    // Поток ввода и обертка.
                    inputStream = new ByteArrayInputStream(data);
                    dataInputStream = new DataInputStream(inputStream);
                    // Обработка данных.
                    try {
                        // recordId is set before the fields are read, so save() targets this
                        // record even if reading it fails partway.
                        this.recordId = id;
                        // The field order must match save() and create(): byte, int, int, boolean,
                        // boolean.
                        this.mode = dataInputStream.readByte();
                        this.speed = dataInputStream.readInt();
                        this.level = dataInputStream.readInt();
                        this.vibrationOn = dataInputStream.readBoolean();
                        this.soundOn = dataInputStream.readBoolean();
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
        }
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
     * Сохранение настроек в записи в RMS.
     */
    public final   void save() {
        // Идентификатор записи.
        int id = this.recordId;
        // Контекст записи.
        RecordStore store = null;
        // Часть информации записи.
        byte[] data;
        // Поток для записи.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Обертка.
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

        // Открыть запись.
        try {
            store = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        if (store == null) return;
        // Вывод в поток.
        try {
            dataOutputStream.writeByte(this.mode);
            dataOutputStream.writeInt(this.speed);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeBoolean(this.vibrationOn);
            dataOutputStream.writeBoolean(this.soundOn);
            dataOutputStream.flush();
        } catch (IOException ioException) {
            // Вывести на консоль.
            System.out.println(ioException);
            // Вывести следы.
            ioException.printStackTrace();
        }
        // Извлечь данные и сбросить поток вывода.
        data = outputStream.toByteArray();
        // Обновление записи.
        try {
            // Overwrites the record found by load or made by create; if recordId does not name an
            // existing record, setRecord throws and the error is only logged.
            store.setRecord(id, data, 0, data.length);
            outputStream.reset();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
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
     * Создание новой записи в RMS.
     */
    private void create() {
        // Контекст записи.
        RecordStore store = null;
        // Часть информации записи.
        byte[] data;
        // Поток для записи.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Обертка.
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

        // Открыть запись.
        try {
            store = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        if (store == null) return;
        // Идентификатор новой записи.
        int id = 0;
        // Получение идентификатора следующей записи.
        try {
            // The id is read before addRecord so that it names the record about to be added, which
            // is the one save() later overwrites.
            id = store.getNextRecordID();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
        }
        this.recordId = id;
        // Вывод в поток.
        try {
            dataOutputStream.writeByte(this.mode);
            dataOutputStream.writeInt(this.speed);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeBoolean(this.vibrationOn);
            dataOutputStream.writeBoolean(this.soundOn);
            dataOutputStream.flush();
        } catch (IOException ioException) {
            // Вывести на консоль.
            System.out.println(ioException);
            // Вывести следы.
            ioException.printStackTrace();
        }
        // Извлечь данные и сбросить поток вывода.
        data = outputStream.toByteArray();
        // Добавление записи.
        try {
            store.addRecord(data, 0, data.length);
            outputStream.reset();
        } catch (RecordStoreException recordStoreException) {
            // Вывести на консоль.
            System.out.println(recordStoreException);
            // Вывести следы.
            recordStoreException.printStackTrace();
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
}
