/*
 * Wraps an ORMLite Dao so that each method touching the database catches SQLException, prints its
 * stack trace and returns a fallback (null, false or an empty list) instead of throwing.
 * Subclasses must assign the protected dao and supply the single-model create. The list overloads
 * of create and delete loop over the single-model versions and count the successes.
 */
package com.dalvotix.ormlite.parent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<ID,Model extends BaseModel<ID>> {

    /**
     * Not assigned here; a subclass must set it before any call, or each method fails with a
     * NullPointerException, which the SQLException handlers do not catch.
     */
    protected Dao<Model,ID> dao;

    public Model queryForId(ID id){
        Model model = null;
        try{
            model = dao.queryForId(id);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return model;
    }

    public boolean idExists(ID id){
        boolean exists = false;
        try{
            exists = dao.idExists(id);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return exists;
    }

    public abstract boolean create(Model model);

    /**
     * Returns how many models were created, not whether all were: for three models where the
     * second fails, the result is 2.
     */
    public int create(List<Model> models){
        int ret = 0;
        for(Model model:models){
            if(create(model)){
                ret ++;
            }
        }
        return ret;
    }

    public boolean update(Model model){
        // ORMLite's update matches the row by id, so a model without an id is rejected before
        // reaching the database.
        if(null == model.getId()){
            return false;
        }
        try{
            int ret = dao.update(model);
            // Zero changed rows also counts as success, so updating an id that has no row still
            // returns true.
            return 0==ret || 1==ret;
        }catch (SQLException e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteById(ID id){
        boolean ret = false;
        try{
            int nums = dao.deleteById(id);
            // Only exactly one deleted row counts as success; zero means no row had that id.
            return 1 == nums;
        }catch (SQLException e){
            e.printStackTrace();
        }
        return ret;
    }

    public boolean delete(Model model){
        boolean ret = false;
        try{
            int nums = dao.delete(model);
            return 1 == nums;
        }catch (SQLException e){
            e.printStackTrace();
        }
        return ret;
    }

    public int delete(List<Model> models){
        int ret = 0;
        for(Model model : models){
            ret += (delete(model) ? 1 : 0);
        }
        return ret;
    }

    public List<Model> queryForAll(){
        List<Model> models = new ArrayList<>();
        try{
            models = dao.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Returns every row sorted by the given column, or an empty list if the query fails.
     */
    protected List<Model> query(String columnName, boolean ascending){
        List<Model> models = new ArrayList<>();
        try{
            QueryBuilder<Model,ID> builder = dao.queryBuilder();
            models = builder.orderBy(columnName,ascending).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return models;
    }

    protected List<Model> queryForColumn(String columnName,Object value){
        List<Model> models = new ArrayList<>();
        try{
            QueryBuilder<Model,ID> builder = dao.queryBuilder();
            Where<Model,ID> where = builder.where();
            where.eq(columnName,value);
            models = builder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return models;
    }
}
