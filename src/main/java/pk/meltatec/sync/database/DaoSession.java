package pk.meltatec.sync.database;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.b.d;
import b.a.a.c.a_2;
import b.a.a.c_2;

import java.util.Map;

/**
 * Holds one DAO per table, all bound to the same database handle. Each DAO is built with this
 * session, and each entity class is paired with exactly one of these DAO instances.
 */
public class DaoSession extends c_2 {

    private final a_2 databaseSyncInfoDaoConfig;
    private final a_2 countriesDaoConfig;
    private final a_2 citiesDaoConfig;
    private final a_2 dataDictionaryDaoConfig;
    private final a_2 dataDictionaryCustomDaoConfig;
    private final a_2 provincesDaoConfig;
    private final a_2 salariesDaoConfig;
    private final a_2 mobileCodesDaoConfig;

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
     * and the chained a() throws NullPointerException. The same identityScopeType is applied to
     * every config.
     */
    public DaoSession(SQLiteDatabase db, d identityScopeType, Map<Class<? extends b.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // All configs are set up before any DAO is built, because each DAO constructor below
        // receives its finished config.
        databaseSyncInfoDaoConfig = daoConfigMap.get(DatabaseSyncInfoDao.class).a();
        databaseSyncInfoDaoConfig.a(identityScopeType);

        countriesDaoConfig = daoConfigMap.get(CountriesDao.class).a();
        countriesDaoConfig.a(identityScopeType);

        citiesDaoConfig = daoConfigMap.get(CitiesDao.class).a();
        citiesDaoConfig.a(identityScopeType);

        dataDictionaryDaoConfig = daoConfigMap.get(DataDictionaryDao.class).a();
        dataDictionaryDaoConfig.a(identityScopeType);

        dataDictionaryCustomDaoConfig = daoConfigMap.get(DataDictionaryCustomDao.class).a();
        dataDictionaryCustomDaoConfig.a(identityScopeType);

        provincesDaoConfig = daoConfigMap.get(ProvincesDao.class).a();
        provincesDaoConfig.a(identityScopeType);

        salariesDaoConfig = daoConfigMap.get(SalariesDao.class).a();
        salariesDaoConfig.a(identityScopeType);

        mobileCodesDaoConfig = daoConfigMap.get(MobileCodesDao.class).a();
        mobileCodesDaoConfig.a(identityScopeType);

        // Each DAO gets its own config plus this session. Reordering these lines is harmless, but
        // each must come after its config lines above.
        databaseSyncInfoDao = new DatabaseSyncInfoDao(databaseSyncInfoDaoConfig, this);
        countriesDao = new CountriesDao(countriesDaoConfig, this);
        citiesDao = new CitiesDao(citiesDaoConfig, this);
        dataDictionaryDao = new DataDictionaryDao(dataDictionaryDaoConfig, this);
        dataDictionaryCustomDao = new DataDictionaryCustomDao(dataDictionaryCustomDaoConfig, this);
        provincesDao = new ProvincesDao(provincesDaoConfig, this);
        salariesDao = new SalariesDao(salariesDaoConfig, this);
        mobileCodesDao = new MobileCodesDao(mobileCodesDaoConfig, this);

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
     * The same call runs on all eight configs. A table added to this session needs a line here
     * too, or it is left out of clear().
     */
    public void clear() {
        databaseSyncInfoDaoConfig.b().a();
        countriesDaoConfig.b().a();
        citiesDaoConfig.b().a();
        dataDictionaryDaoConfig.b().a();
        dataDictionaryCustomDaoConfig.b().a();
        provincesDaoConfig.b().a();
        salariesDaoConfig.b().a();
        mobileCodesDaoConfig.b().a();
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
