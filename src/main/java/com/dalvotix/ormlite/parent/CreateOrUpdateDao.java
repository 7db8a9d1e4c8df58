/*
 * Completes BaseDao with a create that inserts only models carrying an id, and adds an
 * insert-or-update that reports whether exactly one row changed.
 */
package com.dalvotix.ormlite.parent;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

// For models whose id is assigned by the caller: only models with an id are created.
public class CreateOrUpdateDao<ID,Model extends BaseModel<ID>> extends BaseDao<ID,Model> {

    @Override
    public boolean create(Model model) {
        if(null == model){
            return false;
        }
        if(null != model.getId()){
            try{
                return 1 == dao.create(model);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean createOrUpdate(Model model){
        boolean ret = false;
        try{
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(model);
            // A successful insert or update each change one row, so either path gives true; zero
            // rows or a SQLException gives false.
            ret = 1 == status.getNumLinesChanged();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return ret;
    }
}
