package logOn.model;

// TODO(skeleton): issue 7 fills this class.
public class OneDbRow {
    public OneDbRow(String row) {}
}
