package logOn.model;

/**
 * One record of a logon password store: the 8 fields of a row split on '|', trimmed.
 */
public class OneDbRow {

    private final String[] fields;

    /**
     * @throws IllegalArgumentException when the row doesn't hold 8 fields
     */
    public OneDbRow(String row) {
        fields = row.trim().split("\\|", -1);
        if (fields.length != 8) {
            throw new IllegalArgumentException("Record needs 8 fields separated by '|' but has "
                    + fields.length + ":\n\n" + row.trim());
        }
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
    }

    /** The 8 fields, as the store's table shows them. */
    public String[] getFields() {
        return fields;
    }
}
