/*
 * Builds the Audit Trail settings tree that the configuration framework reads.
 * getConfigDescriptions wraps a single root, and getAllChildren fills it with an enable flag,
 * database connection and retention fields, advanced polling and batching combos, and reporting
 * fields. Numeric fields that must be positive get a NegativeValueValidator, which returns an
 * error message or null. Once all children are built, addDependency ties every child except the
 * enable flag to that flag's "true" value. The plugin's access levels come from a shared template.
 */
package configdescriptor;

import com.indigo.utils.Log;
import com.aldavio.audittrail.config.AuditDataTimeUnit;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.configuration.AbstractValueProvider;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptionFactory;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.configuration.IPropertyValidator;
import com.aldavio.configuration.ValueProvider;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.library.util.TwoWayMap;
import com.aldavio.utils.role.IAccessControlPlugin;
import com.aldavio.utils.role.PluginAccessManager;
import com.aldavio.utils.role.PluginAccessTemplateUtil;
import com.aldavio.utils.role.Role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Generates config descriptions, Config UI Elements for Audit Trail. This also has validation and default values. 
 *
 */
public class AuditTrailConfigDescriptor implements ConfigDescriptor, AuditTrailConfigConstants, IAccessControlPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns a one-element list, because the whole settings hierarchy hangs under the single root
	 * built by getAllChildren.
	 */
	public List<ConfigDescription> getConfigDescriptions() {
		List<ConfigDescription> configs = new ArrayList<ConfigDescription>();
		configs.add(getAllChildren());
		return configs;
	}

	/**
	 * Construct the tree of ConfigDescription items associated with Audit Trail
	 * @return a parent ConfigDescription containing all the child ConfigDescriptions
	 */

	private ConfigDescription getAllChildren() {
		
		ConfigDescription rootConfig = new ConfigDescription();
        rootConfig.setKey(AUDIT_TRAIL_CONFIG_KEY);
        rootConfig.setCategoryDescription(AUDIT_TRAIL_CATEGORY, AUDIT_TRAIL_CATEGORY_DESC);
        rootConfig.setCategoryDescription(DB_CONFIG_CATEGORY, DB_CONFIG_CATEGORY_DESC);
        rootConfig.setCategoryDescription(ADVANCED_CATEGORY, ADVANCED_CATEGORY_DESC);

		//Add "Enable Audit Trail"
		ConfigDescription enableConfig = ConfigDescriptionFactory.createBooleanConfigDescription(ENABLE_AUDIT_TRAIL_KEY, AUDIT_TRAIL_CATEGORY,
				DEF_ENABLE_AUDIT_TRAIL, ENABLE_AUDIT_TRAIL_DESC,
				false);
		// enableConfig is kept in a local because it becomes the controlling item passed to
		// addDependency at the end of this method.
		rootConfig.addChild(enableConfig);

		//Add Database URL
		ConfigDescription dbURLConfig = ConfigDescriptionFactory.createConfigDescription(DB_URL_KEY, String.class, DB_CONFIG_CATEGORY, DEF_DB_URL,
				DB_URL_DESC, true, null);
		rootConfig.addChild(dbURLConfig);

		//Add Database Username
		ConfigDescription dbUNameConfig = ConfigDescriptionFactory.createConfigDescription(DB_UNAME_KEY, String.class, DB_CONFIG_CATEGORY, DEF_DB_UNAME, 
				DB_UNAME_DESC, true, null);
		rootConfig.addChild(dbUNameConfig);

		//Add Database Password
		String encryptedPwd = "";
		// The default password is the encrypted form of a fixed literal, computed each time the
		// tree is built. If ConfigHelper.encrypt throws, the error is logged and the field is
		// created with encryptedPwd still at its initial value, so building the tree does not
		// fail.
		try {
			encryptedPwd = ConfigHelper.encrypt("CHANGE_ME_PASSWORD");
		} catch (Exception e) {
			Log.error(this.getClass().getName(), "getAllChildren", e);
		}
		ConfigDescription dbPwdConfig = ConfigDescriptionFactory.createPassWordFieldConfigDescription(DB_PWD_KEY, String.class, DB_CONFIG_CATEGORY, encryptedPwd, 
				DB_PWD_DESC, true);
		rootConfig.addChild(dbPwdConfig);

		//Add Database Table name
		ConfigDescription dbTableNameConfig = ConfigDescriptionFactory.createConfigDescription(DB_TABLE_NAME_KEY, String.class, DB_CONFIG_CATEGORY, DEF_DB_TABLE, 
				DB_TABLE_NAME_DESC, true, null);
		rootConfig.addChild(dbTableNameConfig);

		//Add Database Days to keep
		ConfigDescription dbDaysToKeepConfig = ConfigDescriptionFactory.createConfigDescription(DB_KEEP_AUDIT_DATA_KEY, Integer.class, DB_CONFIG_CATEGORY, DEF_AUDIT_DATA_TIME,
				DB_KEEP_AUDIT_DATA_DESC,true, new NegativeValueValidator(DB_KEEP_AUDIT_DATA_KEY));
		// The validator for this field is labelled with the property key, so its messages name the
		// key rather than a readable label, unlike the Poll Interval and Batch Size validators.
		dbDaysToKeepConfig.setVariableName("dataDuration");
		rootConfig.addChild(dbDaysToKeepConfig);

		//Add Database Day Units
		ValueProvider dayUnitVP = new AbstractValueProvider(){

			private static final long serialVersionUID = 1L;

			// isSortable returns false, asking that the units not be reordered; they are inserted
			// as years, months, weeks, days.
			public boolean isSortable(){
				return false;
			}
			@SuppressWarnings("unchecked")
			public TwoWayMap<Serializable, String> getValueMap() {
				// Each enum constant maps to its getValue() string, giving a two-way lookup
				// between the stored unit and its label; the raw TwoWayMap construction is why
				// unchecked warnings are suppressed.
				TwoWayMap<Serializable, String> twoWayMap = new TwoWayMap();
				twoWayMap.put(AuditDataTimeUnit.YEARS, AuditDataTimeUnit.YEARS.getValue());
				twoWayMap.put(AuditDataTimeUnit.MONTHS, AuditDataTimeUnit.MONTHS.getValue());
				twoWayMap.put(AuditDataTimeUnit.WEEKS, AuditDataTimeUnit.WEEKS.getValue());
				twoWayMap.put(AuditDataTimeUnit.DAYS, AuditDataTimeUnit.DAYS.getValue());
				return twoWayMap;
			}

		};

		ConfigDescription dbDaysUnitConfig = ConfigDescriptionFactory.createComboBoxConfigDescription(DB_KEEP_AUDIT_DATA_PERIOD_KEY, String.class, dayUnitVP, DB_CONFIG_CATEGORY, 
				DB_KEEP_AUDIT_DATA_PERIOD_DESC, true, false);
		// The combo box factory call takes no default argument, so the default unit is set
		// afterwards.
		dbDaysUnitConfig.setDefaultValue(DEF_AUDIT_DATA_TIME_UNIT);
		rootConfig.addChild(dbDaysUnitConfig);

		//Add Poll Interval
		ValueProvider pollVP = new ValueProvider(){
			private static final long serialVersionUID = 1L;
			public boolean isSortable(){
				return false;
			}
			// A new ArrayList is built from POLL_INTERVAL_VALUES on each call, so a caller that
			// changes the returned list does not alter the shared constant array.
			public List<Integer> getValue() {
				return new ArrayList<Integer>(Arrays.asList(POLL_INTERVAL_VALUES));
			}
		};

		ConfigDescription pollIntConfig = ConfigDescriptionFactory.createComboBoxConfigDescription(POLL_INTERVAL_KEY, Integer.class, pollVP, ADVANCED_CATEGORY, 
				POLL_INTERVAL_DESC, true, true);
		pollIntConfig.setDefaultValue(DEF_POLL_INTERVAL);
		// The validator still checks the chosen value: 0 yields "Poll Interval cannot be zero."
		// and -1 yields "Poll Interval cannot be less than zero.".
		pollIntConfig.setPropertyValidator(new NegativeValueValidator("Poll Interval"));
		rootConfig.addChild(pollIntConfig);

		//Add Batch Size
		ValueProvider batchSizeVP = new ValueProvider(){
			private static final long serialVersionUID = 1L;
			public boolean isSortable(){
				return false;
			}
			public List<Integer> getValue() {
				// As with the poll interval, the list is copied from BATCH_SIZE_VALUES on every
				// call, so the constant array stays untouched.
				return new ArrayList<Integer>(Arrays.asList(BATCH_SIZE_VALUES));
			}
		};

		ConfigDescription batchSizeConfig = ConfigDescriptionFactory.createComboBoxConfigDescription(BATCH_SIZE_KEY, Integer.class, batchSizeVP, ADVANCED_CATEGORY, 
				BATCH_SIZE_DESC, true, true);
		batchSizeConfig.setDefaultValue(DEF_BATCH_SIZE);
		batchSizeConfig.setPropertyValidator(new NegativeValueValidator("Batch Size"));
		rootConfig.addChild(batchSizeConfig);

		//Reports Configurations
		ValueProvider reportsconfigVP = new ValueProvider(){
			private static final long serialVersionUID = 1L;
			public boolean isSortable(){
				return false;
			}
			public List<?> getValue() {
				// The report subtypes are fetched from AuditTrailUtils on every call rather than
				// cached, so the list reflects whatever that utility returns at the time.
				return AuditTrailUtils.getSubTypesTobeReported();
			}
		};

		// The same subtype list is fetched twice more: once as the array of entries passed to the
		// factory and once as the default value. The default therefore holds the full list, in the
		// order AuditTrailUtils returns it.
		ConfigDescription reportConfiguration = ConfigDescriptionFactory.createOrderableListConfigDescription(REPORT_CONFIG_KEY, reportsconfigVP, 
				REPORTING_CATEGORY, REPORT_CONFIG_DESC, false, true, AuditTrailUtils.getSubTypesTobeReported().toArray(new String[]{}));
		reportConfiguration.setDefaultValue(AuditTrailUtils.getSubTypesTobeReported());
		rootConfig.addChild(reportConfiguration);
		
		//Add Report Location
		ConfigDescription reportLocation = ConfigDescriptionFactory.createConfigDescription(REPORT_LOCATION_KEY, String.class, REPORTING_CATEGORY, REPORT_DEFAULT_LOCATION,
				"Specify file location where the report has to be generated. By default reports will be saved in Acmetrade root/data/audit_trail folder. If this location has to be changed," +
				" please specify complete path of the location here.",false, null);
		rootConfig.addChild(reportLocation);

		//Add Email Group
		ConfigDescription emailGroup = ConfigDescriptionFactory.createConfigDescription(EMAIL_GROUP_KEY, String.class, REPORTING_CATEGORY, null,
				EMAIL_GROUP_DESC, false, null);
		// The email group has a null default and is created with the same false flag as the report
		// location.
		rootConfig.addChild(emailGroup);

		// Every child added above except enableConfig is collected here, so all database, advanced
		// and reporting fields depend on the enable flag. A new field that should depend on it
		// must be added to this list as well as to the root.
		List<ConfigDescription> configDescList = new ArrayList<ConfigDescription>();
		configDescList.add(batchSizeConfig);
		configDescList.add(pollIntConfig);
		configDescList.add(dbURLConfig);
		configDescList.add(dbUNameConfig);
		configDescList.add(dbPwdConfig);
		configDescList.add(dbTableNameConfig);
		configDescList.add(dbDaysToKeepConfig);
		configDescList.add(dbDaysUnitConfig);
		configDescList.add(reportConfiguration);
		configDescList.add(reportLocation);
		configDescList.add(emailGroup);

		addDependency(enableConfig, configDescList);

		return rootConfig;
	}

	/**
	 * Add dependency for all the Config Description items which will have meaning only if the top level item in this group is turned ON.
	 * @param cd
	 */
	private void addDependency(ConfigDescription cd, List<ConfigDescription> dependentcd){
		// Dependencies are keyed by the controlling item's value as a string. Only the "true" key
		// is filled, so the listed items are tied to the flag being on, and no list is given for
		// "false".
		Map<String, List<ConfigDescription>> dependentCDs = new HashMap<String, List<ConfigDescription>>();
		dependentCDs.put("true", dependentcd);
		cd.setDependencies(dependentCDs);
	}

	/**
	 * Property-specific property validator for AuditTrailConfigDescriptor
	 */
	public static class NegativeValueValidator implements IPropertyValidator{
		private static final long serialVersionUID = 1L;
		private String componentName;
		/**
		 * The constructor is private, but because this is a nested class it can still be called
		 * from AuditTrailConfigDescriptor; code outside the enclosing class cannot create
		 * instances.
		 */
		private NegativeValueValidator(String componentName){
			this.componentName = componentName;
		}

		@Override
		/**
		 * Ensures that the value provided for the validated Config description is a non-zero positive integer
		 */
		public String validate(Config config) {
			// A null return means the value is valid, and any positive int passes. For example, 30
			// returns null, 0 returns "<name> cannot be zero." and -5 returns "<name> cannot be
			// less than zero.".
			String valueToReturn = null;
			int valueEntered = config.getIntValue();
			if(valueEntered == 0){
				valueToReturn = new StringBuilder(componentName).append(" cannot be zero.").toString();
			}
			else{
				if(valueEntered < 0){
					valueToReturn = new StringBuilder(componentName).append(" cannot be less than zero.").toString();
				}
			}
			return valueToReturn;
		}
	}

	@Override
	public Map<Role, PluginAccessManager.Permission> getDefaultAccessLevels() {
		// The access defaults come entirely from the shared template returned by
		// getAdimOnlyPluginTemplate; this class adds no roles of its own.
		return PluginAccessTemplateUtil.getAdimOnlyPluginTemplate();
	}


}
