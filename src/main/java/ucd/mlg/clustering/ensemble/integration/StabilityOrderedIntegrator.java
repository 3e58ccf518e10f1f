/*
 * Collects clusterings after init, and when consensus is requested, ranks them with
 * ValidationUtils.orderByStability using the agreement measure. It then passes them to the wrapped
 * integrator in an order chosen by orderType and returns that integrator's consensus. The wrapped
 * integrator is initialised in init but receives no clusterings until findClusters runs.
 */
package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.Integrator;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.IntArrays;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.agreement.ClusteringAgreement;
import ucd.mlg.validation.util.ValidationUtils;

/**
 * Wrapper for another <code>Integrator</code> that allows the clusterings
 * to be ordered based on their individual stability.
 * 
 */
public class StabilityOrderedIntegrator implements Integrator
{
	public static enum StabilityOrderType { FIRST, MOST_STABLE, LEAST_STABLE };
	public static final StabilityOrderType DEFAULT_ORDER_TYPE = StabilityOrderType.FIRST;
	
	protected Integrator integrator;
	protected ClusteringAgreement agreementMeasure;
	protected StabilityOrderType orderType;
	/**
	 * Buffer of every added clustering, created in init, so init must be called before
	 * addClustering or the add has no list to go into.
	 */
	protected ArrayList<Clustering> clusterings;
	
	public StabilityOrderedIntegrator(Integrator integrator, ClusteringAgreement agreementMeasure, StabilityOrderType orderType)
	{
		this.integrator = integrator;
		this.agreementMeasure = agreementMeasure;
		this.orderType = orderType;
	}
	public StabilityOrderedIntegrator(Integrator integrator, ClusteringAgreement agreementMeasure)
	{
		this(integrator, agreementMeasure, DEFAULT_ORDER_TYPE);
	}
	public void init(Dataset ds)
	{
		integrator.init(ds);
		clusterings = new ArrayList<Clustering>();
	}
	public void addClustering(Clustering clt) throws IntegrationException
	{
		clusterings.add(clt);
	}
	public Clustering findClusters() throws IntegrationException
	{
		// Order clusterings by stability
		int[] order;
		try
		{
			// A ranking failure is rethrown as an IntegrationException that carries only the
			// original message.
			order = ValidationUtils.orderByStability(clusterings, agreementMeasure);
		}
		catch(ValidationException ex)
		{ throw new IntegrationException("Failed to order clusterings by stability: " + ex.getMessage()); }
		
		// With four clusterings and order [2,0,3,1], FIRST feeds 2 then 0,1,3 in their added
		// order, MOST_STABLE feeds 2,0,3,1 and LEAST_STABLE reverses it to 1,3,0,2.
		if(orderType == StabilityOrderType.FIRST)
		{
			int most = order[0];
			System.out.printf("Most stable=%d\n", most);
			
			integrator.addClustering(clusterings.get(most));
			for(int i = 0; i < clusterings.size(); ++i)
			{
				if(i != most)
					integrator.addClustering(clusterings.get(i));
			}
		}
		else //All
		{
			if(orderType == StabilityOrderType.LEAST_STABLE)
				IntArrays.reverse(order);
			
			for(int i : order)
			{
				integrator.addClustering(clusterings.get(i));
			}
		}
		
		// Each call re-adds the buffered clusterings to the wrapped integrator, so calling
		// findClusters twice without init hands it every clustering a second time.
		return integrator.findClusters();
	}
	/**
	 * @return the agreementMeasure
	 */
	public ClusteringAgreement getAgreementMeasure()
	{
		return agreementMeasure;
	}
	/**
	 * @param agreementMeasure the agreementMeasure to set
	 */
	public void setAgreementMeasure(ClusteringAgreement agreementMeasure)
	{
		this.agreementMeasure = agreementMeasure;
	}
	/**
	 * @return the orderType
	 */
	public StabilityOrderType getOrderType()
	{
		return orderType;
	}
	/**
	 * @param orderType the orderType to set
	 */
	public void setOrderType(StabilityOrderType orderType)
	{
		this.orderType = orderType;
	}
	@Override
	public String toString()
	{
		return String.format("%s (integrator=%s measure=%s order=%s)",
							this.getClass().getSimpleName(),
							integrator.toString(),
							getAgreementMeasure().toString(),
							getOrderType().toString().toLowerCase());
	}
}
