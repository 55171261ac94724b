package nl.evvora.actiecode.adapter.helper;

import nl.evvora.actiecode.adapter.BaseModelAdapter;
import nl.evvora.actiecode.bo.IBOObject;

/**
 * One section of a SectionedAdapter: its caption and the adapter of its rows.
 */
public class TableSection {

    private final String name;
    private final BaseModelAdapter<IBOObject> adapter;

    public TableSection(String name, BaseModelAdapter<IBOObject> adapter) {
        this.name = name;
        this.adapter = adapter;
    }

    public String getName() {
        return name;
    }

    public BaseModelAdapter<IBOObject> getAdapter() {
        return adapter;
    }
}
