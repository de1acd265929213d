/*
 * Holds job search filters whose @SerializedName keys give the JSON field names Gson writes. Every
 * field starts as an empty string, and clear puts all fourteen back to that state, so one instance
 * can be reused between searches. Fields are public, so the setters are optional.
 */
package pk.meltatec.models;

import com.google.gson.annotations.SerializedName;

public class JobSearchParams
{
    /**
     * Key spellings such as "FunctionalareaID" and "actionkey" are used exactly as written;
     * renaming the Java field leaves the JSON unchanged, while editing the annotation changes it.
     */
    @SerializedName( "JobKeyword" ) public String jobKeyword 			= "";
    @SerializedName( "WorkExperience" ) public String workExperience 	= "";
    /**
     * Ids are kept as strings, so an unset id is "" rather than 0.
     */
    @SerializedName( "CityID" ) public String cityId 					= "";
    @SerializedName( "GenderID" ) public String genderId 				= "";
    @SerializedName( "IndustryID" ) public String industryId 			= "";
    @SerializedName( "FunctionalareaID" ) public String functionalAreaId = "";
    @SerializedName( "CompanyID" ) public String companyId 			= "";
    @SerializedName( "Salary" ) public String salary 					= "";
    @SerializedName( "AreaName" ) public String areaName 				= "";
    @SerializedName( "ExperienceID" ) public String experienceId 		= "";
    @SerializedName( "CareerLevelID" ) public String careerLevelId 	= "";
    @SerializedName( "JobType" ) public String jobType 				= "";
    /**
     * action and actionKey travel with the filters under the keys "action" and "actionkey" and are
     * cleared along with them.
     */
    @SerializedName( "action" ) public String action 					= "";
    @SerializedName( "actionkey" ) public String actionKey 			= "";


    /**
     * Sets all fourteen fields to "" through their setters; a field added to the class must also
     * be added here, or it will keep its value across a clear.
     */
    public void clear ()
    {
        setJobKeyword ( "" );
        setCityId ( "" );
        setSalary ( "" );
        setAreaName ( "" );
        setGenderId ( "" );
        setFunctionalAreaId ( "" );
        setExperienceId ( "" );
        setJobType ( "" );
        setIndustryId( "" );
        setCareerLevelId ( "" );
        setCompanyId ( "" );
        setAction ( "" );
        setActionKey ( "" );
        setWorkExperience ( "" );
    }

    public String getActionKey ()
    {
        return actionKey;
    }

    public void setActionKey ( String actionKey )
    {
        this.actionKey = actionKey;
    }

    public String getAction ()
    {
        return action;
    }

    public void setAction ( String action )
    {
        this.action = action;
    }

    public String getJobKeyword ()
    {
        return jobKeyword;
    }

    public void setJobKeyword ( String jobKeyword )
    {
        this.jobKeyword = jobKeyword;
    }

    public void setWorkExperience ( String workExperience )
    {
        this.workExperience = workExperience;
    }

    /**
     * Only this getter maps null to ""; the others return null if a caller stored null through a
     * setter or the public field.
     */
    public String getCityId ()
    {
        return cityId == null ? "" : cityId ;
    }

    public void setCityId ( String cityId )
    {
        this.cityId = cityId;
    }

    public String getGenderId ()
    {
        return genderId;
    }

    public void setGenderId ( String genderId )
    {
        this.genderId = genderId;
    }

    public String getIndustryId ()
    {
        return industryId;
    }

    public void setIndustryId ( String industryId )
    {
        this.industryId = industryId;
    }

    public String getFunctionalAreaId ()
    {
        return functionalAreaId;
    }

    public void setFunctionalAreaId ( String functionalAreaId )
    {
        this.functionalAreaId = functionalAreaId;
    }

    public String getSalary ()
    {
        return salary;
    }

    public void setSalary ( String salary )
    {
        this.salary = salary;
    }

    public String getAreaName ()
    {
        return areaName;
    }

    public void setAreaName ( String areaName )
    {
        this.areaName = areaName;
    }

    public String getJobType ()
    {
        return jobType;
    }

    public void setJobType ( String jobType )
    {
        this.jobType = jobType;
    }

    public String getExperienceId ()
    {
        return experienceId;
    }

    public void setExperienceId ( String experienceId )
    {
        this.experienceId = experienceId;
    }

    public String getCareerLevelId ()
    {
        return careerLevelId;
    }

    public void setCareerLevelId ( String careerLevelId )
    {
        this.careerLevelId = careerLevelId;
    }

    public String getCompanyId ()
    {
        return companyId;
    }

    public void setCompanyId ( String companyId )
    {
        this.companyId = companyId;
    }
}
