package com.obnoro.kangxi.business.model.record.medicinal;

import java.io.Serializable;

/**
 * 药品目录项. isSelected is only the pick state on the input screen.
 */
public class MedicinalDirectoryInfo implements Serializable {

    /**
     * Fixed version id; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int unitId;// 单位
    private String unitName;
    /**
     * False after parsing; as a non-transient field it is kept when the object is serialized.
     */
    public boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }
}
