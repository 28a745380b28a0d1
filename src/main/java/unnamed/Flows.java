package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Flows {
    public static List<Object> toList(Iterable<?> items) {
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
