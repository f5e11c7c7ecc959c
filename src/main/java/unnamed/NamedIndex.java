package unnamed;

// A record's name and its position in the list it came from.
public class NamedIndex {
    private final String name;
    private final int index;

    public NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
