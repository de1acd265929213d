/*
 * Builds one session over an SQLite database that owns a DAO for each of eight entity types and
 * holds their identity caches. The constructor clones each DAO's config from the supplied map and
 * sets up its identity scope. It then builds the DAO against that config and this session, and
 * registers the DAO under its entity class so the base session can route generic entity calls to
 * it. Callers reach a particular DAO through the getters, and clear() empties the cached entities
 * of all eight.
 */
package pk.meltatec.sync.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs taken from the constructor map; each holds the identity
     * scope its DAO caches entities in and that clear() empties.
     */
    private final DaoConfig databaseSyncInfoDaoConfig;
    private final DaoConfig countriesDaoConfig;
    private final DaoConfig citiesDaoConfig;
    private final DaoConfig dataDictionaryDaoConfig;
    private final DaoConfig dataDictionaryCustomDaoConfig;
    private final DaoConfig provincesDaoConfig;
    private final DaoConfig salariesDaoConfig;
    private final DaoConfig mobileCodesDaoConfig;

    /**
     * One DAO per entity type, built once in the constructor and returned as-is by the getters, so
     * every caller of a session shares the same instances and caches.
     */
    private final DatabaseSyncInfoDao databaseSyncInfoDao;
    private final CountriesDao countriesDao;
    private final CitiesDao citiesDao;
    private final DataDictionaryDao dataDictionaryDao;
    private final DataDictionaryCustomDao dataDictionaryCustomDao;
    private final ProvincesDao provincesDao;
    private final SalariesDao salariesDao;
    private final MobileCodesDao mobileCodesDao;

    /**
     * daoConfigMap must contain all eight DAO classes as keys. For a missing key, get returns null
     * and the chained clone() throws NullPointerException. The same identityScopeType is applied to
     * every config.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is initialized on the clone, not on the map's entry, so the scope set
        // up here belongs to this session alone.
        databaseSyncInfoDaoConfig = daoConfigMap.get(DatabaseSyncInfoDao.class).clone();
        databaseSyncInfoDaoConfig.initIdentityScope(identityScopeType);

        countriesDaoConfig = daoConfigMap.get(CountriesDao.class).clone();
        countriesDaoConfig.initIdentityScope(identityScopeType);

        citiesDaoConfig = daoConfigMap.get(CitiesDao.class).clone();
        citiesDaoConfig.initIdentityScope(identityScopeType);

        dataDictionaryDaoConfig = daoConfigMap.get(DataDictionaryDao.class).clone();
        dataDictionaryDaoConfig.initIdentityScope(identityScopeType);

        dataDictionaryCustomDaoConfig = daoConfigMap.get(DataDictionaryCustomDao.class).clone();
        dataDictionaryCustomDaoConfig.initIdentityScope(identityScopeType);

        provincesDaoConfig = daoConfigMap.get(ProvincesDao.class).clone();
        provincesDaoConfig.initIdentityScope(identityScopeType);

        salariesDaoConfig = daoConfigMap.get(SalariesDao.class).clone();
        salariesDaoConfig.initIdentityScope(identityScopeType);

        mobileCodesDaoConfig = daoConfigMap.get(MobileCodesDao.class).clone();
        mobileCodesDaoConfig.initIdentityScope(identityScopeType);

        // DAOs are built only after every config has its identity scope, since each DAO receives
        // its config in the constructor; passing this lets each DAO reach back to the session.
        databaseSyncInfoDao = new DatabaseSyncInfoDao(databaseSyncInfoDaoConfig, this);
        countriesDao = new CountriesDao(countriesDaoConfig, this);
        citiesDao = new CitiesDao(citiesDaoConfig, this);
        dataDictionaryDao = new DataDictionaryDao(dataDictionaryDaoConfig, this);
        dataDictionaryCustomDao = new DataDictionaryCustomDao(dataDictionaryCustomDaoConfig, this);
        provincesDao = new ProvincesDao(provincesDaoConfig, this);
        salariesDao = new SalariesDao(salariesDaoConfig, this);
        mobileCodesDao = new MobileCodesDao(mobileCodesDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session; an entity type left
        // out here could not go through the session's generic insert, load or delete calls.
        registerDao(DatabaseSyncInfo.class, databaseSyncInfoDao);
        registerDao(Countries.class, countriesDao);
        registerDao(Cities.class, citiesDao);
        registerDao(DataDictionary.class, dataDictionaryDao);
        registerDao(DataDictionaryCustom.class, dataDictionaryCustomDao);
        registerDao(Provinces.class, provincesDao);
        registerDao(Salaries.class, salariesDao);
        registerDao(MobileCodes.class, mobileCodesDao);
    }
    
    /**
     * Drops every cached entity from all eight identity scopes, so later loads build objects from
     * the database rows again; the rows themselves are left unchanged.
     */
    public void clear() {
        databaseSyncInfoDaoConfig.getIdentityScope().clear();
        countriesDaoConfig.getIdentityScope().clear();
        citiesDaoConfig.getIdentityScope().clear();
        dataDictionaryDaoConfig.getIdentityScope().clear();
        dataDictionaryCustomDaoConfig.getIdentityScope().clear();
        provincesDaoConfig.getIdentityScope().clear();
        salariesDaoConfig.getIdentityScope().clear();
        mobileCodesDaoConfig.getIdentityScope().clear();
    }

    public DatabaseSyncInfoDao getDatabaseSyncInfoDao() {
        return databaseSyncInfoDao;
    }

    public CountriesDao getCountriesDao() {
        return countriesDao;
    }

    public CitiesDao getCitiesDao() {
        return citiesDao;
    }

    public DataDictionaryDao getDataDictionaryDao() {
        return dataDictionaryDao;
    }

    public DataDictionaryCustomDao getDataDictionaryCustomDao() {
        return dataDictionaryCustomDao;
    }

    public ProvincesDao getProvincesDao() {
        return provincesDao;
    }

    public SalariesDao getSalariesDao() {
        return salariesDao;
    }

    public MobileCodesDao getMobileCodesDao() {
        return mobileCodesDao;
    }

}
